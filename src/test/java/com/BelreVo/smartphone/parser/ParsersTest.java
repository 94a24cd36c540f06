/*
 * Gives each response parser a literal camera reply and checks the fields of the object it builds.
 * The replies cover login, lists of repeated List elements, settings, file counts, streaming links
 * and status-only answers. They also cover both ways a reply becomes a ResponseException: an ERROR
 * status carrying an ErrorCode, and a body that is not XML at all. Each parser is a fresh instance
 * given one string, so no state carries from one call to the next.
 */
package com.BelreVo.smartphone.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.CameraFileInfo;
import com.BelreVo.smartphone.pojo.LoginResponse;
import com.BelreVo.smartphone.pojo.StreamingInfo;
import com.BelreVo.smartphone.pojo.VideoInfo;
import com.BelreVo.smartphone.pojo.VideoRList;

import org.junit.Test;

public class ParsersTest {

    @Test
    public void loginReplyWithoutRootGivesSessionAndCamera() throws Exception {
        // The login reply has no enclosing root element, only sibling tags, yet every field is
        // picked out; the firmware version stays the text 0x02b7, not a number.
        LoginResponse login = new LoginCameraParser().parse("<Status>OK</Status><Login>S123</Login>"
                + "<HWVER>H1</HWVER><FWVER>0x02b7</FWVER><MODEL>C10</MODEL><PN>PN1</PN><CameraID>CAM0001</CameraID>");
        assertEquals("OK", login.getResultStatus());
        assertEquals("S123", login.getSession());
        assertEquals("0x02b7", login.getFwVer());
        assertEquals("C10", login.getModel());
        assertEquals("CAM0001", login.getCameraID());
    }

    @Test
    public void listsAreCollected() throws Exception {
        // TotalVideo is read as an int on its own, and here it matches the two List entries; the
        // second entry carries only Name and must still become an entry of its own.
        VideoInfo videos = new GetVideoListParser().parse("<VideoList><Status>OK</Status><TotalVideo>2</TotalVideo>"
                + "<List><Name>a.mp4</Name><Length>10</Length><URI>/V/a.mp4</URI></List>"
                + "<List><Name>b.mp4</Name></List></VideoList>");
        assertEquals(2, videos.getTotalVideo());
        assertEquals(2, videos.getVideoList().size());
        assertEquals("10", videos.getVideoList().get(0).getLength());
        assertEquals("/V/a.mp4", videos.getVideoList().get(0).getUri());
        assertEquals("b.mp4", videos.getVideoList().get(1).getName());

        // Vindex comes back as an int index, while String and IconUrl stay text.
        VideoRList resolutions = new GetVideoRevolutionListParser().parse("<CameraVideoRList><Status>OK</Status>"
                + "<List><Vindex>0</Vindex><String>FHD</String><IconUrl>/R/fhd.png</IconUrl></List>"
                + "<List><Vindex>1</Vindex><String>HD</String><IconUrl>/R/hd.png</IconUrl></List></CameraVideoRList>");
        assertEquals(2, resolutions.getVideoResolutionList().size());
        assertEquals(1, resolutions.getVideoResolutionList().get(1).getVideoRIndex());
        assertEquals("HD", resolutions.getVideoResolutionList().get(1).getVideoRName());
        assertEquals("/R/hd.png", resolutions.getVideoResolutionList().get(1).getVideoRIconUrl());
    }

    @Test
    public void settingsFilesAndStreams() throws Exception {
        assertEquals("ON", new GetSelfTimerSettingParser().parse("<CameraSetting><Status>OK</Status>"
                + "<SELF_TIMER>ON</SELF_TIMER></CameraSetting>").getCameraGeneralSetting().getSelf_timer());

        CameraFileInfo files = new TotalFileNumberParser().parse("<TotalFileNumber><Status>OK</Status>"
                + "<TotalVideo>3</TotalVideo><TotalPhoto>5</TotalPhoto><FileChanged>1</FileChanged></TotalFileNumber>");
        assertEquals(3, files.getTotalVideo());
        assertEquals(5, files.getTotalPhoto());
        // A FileChanged of 1 maps to the CHANGED constant.
        assertEquals(Constants.FileChanged.CHANGED, files.getFileChanged());

        StreamingInfo streaming = new StartStreamingParser().parse("<StartStreaming><Status>OK</Status>"
                + "<videoLink>rtsp://10.0.0.1/video</videoLink><audioLink>rtsp://10.0.0.1/audio</audioLink></StartStreaming>");
        assertEquals("rtsp://10.0.0.1/video", streaming.getVideoLink());
        assertEquals("rtsp://10.0.0.1/audio", streaming.getAudioLink());
    }

    @Test
    public void statusOnlyReplies() throws Exception {
        // One generic root, Reply, serves all three parsers, so they read Status without regard to
        // the root element's name.
        String ok = "<Reply><Status>OK</Status></Reply>";
        assertEquals("OK", new StopStreamingParser().parse(ok).getResultStatus());
        assertEquals("OK", new RemoteControlParser().parse(ok).getResultStatus());
        assertEquals("OK", new RemoteCameraSetupParser().parse(ok).getResultStatus());
    }

    @Test
    public void errorCodeAndNonXmlRaiseResponseException() {
        assertErrorCode("-5", "<RemoteControl><Status>ERROR</Status><ErrorCode>-5</ErrorCode></RemoteControl>");
        // A body that is not XML, such as a bare Not Found, is reported with error code -1.
        assertErrorCode("-1", "Not Found");
    }

    /**
     * Fails the test when parse returns normally; the caught exception's ErrorResponse must carry
     * the given code.
     */
    private void assertErrorCode(String code, String reply) {
        try {
            new RemoteControlParser().parse(reply);
            fail("no ResponseException for " + reply);
        } catch (ResponseException e) {
            assertEquals(code, e.getErrorResponse().getErrorCode());
        }
    }
}
