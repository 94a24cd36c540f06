/*
 * Holds every camera setting as a nullable String, but each settings reply uses only its own
 * slice. The general reply uses sound and TV system, the car camcorder reply five fields, the C
 * series reply six, and the time reply year to minute. Because a parser fills only one slice and
 * the rest stay null, a reader must know which reply produced the object. Underscore-named
 * accessors such as getNight_mode read and write camelCase fields.
 */
package com.BelreVo.smartphone.pojo;

/**
 * One camera's settings as its text values ("ON", "OFF", "FHD", a year ...). The general, time,
 * car camcorder and C series replies all hold one.
 */
public class GSetting {

    /**
     * sound and tvSystem are filled only by the general settings parser.
     */
    private String sound;
    private String tvSystem;
    /**
     * autoRecording through delayedShutdown are filled by the car camcorder parser.
     */
    private String autoRecording;
    private String motionDetector;
    /**
     * Separate from CameraStatus's voiceRecording, which comes from a different tag.
     */
    private String voiceRecording;
    private String recordInterval;
    private String delayedShutdown;
    /**
     * resolution through selfTimer are filled by the C series parser.
     */
    private String resolution;
    private String light;
    private String nightMode;
    private String slowMotion;
    private String timeLapse;
    private String selfTimer;
    /**
     * year through minute are filled by the time parser and kept as text, so any leading zero the
     * camera sends is preserved.
     */
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getTVSystem() {
        return tvSystem;
    }

    public void setTVSystem(String tvSystem) {
        this.tvSystem = tvSystem;
    }

    public String getAutoRecording() {
        return autoRecording;
    }

    public void setAutoRecording(String autoRecording) {
        this.autoRecording = autoRecording;
    }

    public String getMotionDetector() {
        return motionDetector;
    }

    public void setMotionDetector(String motionDetector) {
        this.motionDetector = motionDetector;
    }

    public String getVoiceRecording() {
        return voiceRecording;
    }

    public void setVoiceRecording(String voiceRecording) {
        this.voiceRecording = voiceRecording;
    }

    public String getRecordInterval() {
        return recordInterval;
    }

    public void setRecordInterval(String recordInterval) {
        this.recordInterval = recordInterval;
    }

    public String getDelayedShutdown() {
        return delayedShutdown;
    }

    /**
     * The DELAY_SHUTDOWN tag lands here under a different name.
     */
    public void setDelayedShutdown(String delayedShutdown) {
        this.delayedShutdown = delayedShutdown;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public String getNight_mode() {
        return nightMode;
    }

    /**
     * Underscore accessor over the camelCase field nightMode; the C series parser calls it for
     * NIGHT_MODE.
     */
    public void setNight_mode(String nightMode) {
        this.nightMode = nightMode;
    }

    public String getSlow_motion() {
        return slowMotion;
    }

    public void setSlow_motion(String slowMotion) {
        this.slowMotion = slowMotion;
    }

    public String getTime_lapse() {
        return timeLapse;
    }

    public void setTime_lapse(String timeLapse) {
        this.timeLapse = timeLapse;
    }

    public String getSelf_timer() {
        return selfTimer;
    }

    public void setSelf_timer(String selfTimer) {
        // setSelfTimerStatus writes this same field too, so whichever of the two is called last
        // wins.
        this.selfTimer = selfTimer;
    }

    /**
     * The self timer as the self timer reply gives it; read back with getSelf_timer().
     */
    public void setSelfTimerStatus(String selfTimer) {
        this.selfTimer = selfTimer;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }
}
