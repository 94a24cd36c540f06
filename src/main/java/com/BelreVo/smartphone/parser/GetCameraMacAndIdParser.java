/*
 * Reads a discovery reply into a Camera, storing the ID element's text as the name and the MAC
 * element's text as the mac. The ip field is left for the caller to set.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.Camera;

import org.xml.sax.SAXException;

/**
 * The Finder reply: the camera's Wi-Fi ID becomes its name, and its MAC its mac.
 */
public class GetCameraMacAndIdParser extends BaseParser<Camera> {

    private static final String TAG_ID = "ID";
    private static final String TAG_MAC = "MAC";

    private Camera response = new Camera();

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        // Only these two tags are read; the text of every other element is dropped.
        if (TAG_ID.equals(currentTag)) {
            response.setName(getStringValue(ch, start, length));
        } else if (TAG_MAC.equals(currentTag)) {
            response.setMac(getStringValue(ch, start, length));
        }
    }

    @Override
    protected Camera getResponse() {
        return response;
    }
}
