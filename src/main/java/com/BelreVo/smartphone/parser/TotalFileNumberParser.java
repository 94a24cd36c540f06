/*
 * Reads a camera's file count reply into a CameraFileInfo. TotalVideo and TotalPhoto text is read
 * as an int and stored directly. FileChanged is also read as an int, then mapped through
 * Constants.FileChanged.getByInt before storing, so the response holds the mapped value rather
 * than the raw number.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.pojo.CameraFileInfo;

import org.xml.sax.SAXException;

public class TotalFileNumberParser extends BaseParser<CameraFileInfo> {

    private static final String TAG = "parser";

    private static final String TAG_TOTALVIDEO  ="TotalVideo";
    private static final String TAG_TOTALPHOTO = "TotalPhoto";
    private static final String TAG_FILECHANGED = "FileChanged";

    private int totalVideo;
    private int totalPhoto;
    private int fileChanged;

    private CameraFileInfo response = new CameraFileInfo();
    

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {

        if (TAG_TOTALVIDEO.equals(currentTag)) {
            totalVideo = getIntValue(ch, start, length);
            response.setTotalVideo(totalVideo);
        } else if (TAG_TOTALPHOTO.equals(currentTag)) {
            totalPhoto = getIntValue(ch, start, length);
            response.setTotalPhoto(totalPhoto);
        } else if (TAG_FILECHANGED.equals(currentTag)) {
            // For <FileChanged>1</FileChanged>, the result of getByInt(1) ends up in the response,
            // while this int field keeps the raw 1.
            fileChanged = getIntValue(ch, start, length);
            response.setFileChanged(Constants.FileChanged.getByInt(fileChanged));
        } 
    }



    @Override
    protected CameraFileInfo getResponse() {
        return response;
    }
}
