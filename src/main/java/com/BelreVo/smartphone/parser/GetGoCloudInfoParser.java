/*
 * Reads the GoCloudStatus element's text into a GoCloudInfo. Every other element is ignored, so a
 * reply without that element leaves the status null.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.GoCloudInfo;

import org.xml.sax.SAXException;

public class GetGoCloudInfoParser extends BaseParser<GoCloudInfo> {

    private static final String TAG_GOCLOUD_STATUS = "GoCloudStatus";

    private GoCloudInfo response = new GoCloudInfo();

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if (TAG_GOCLOUD_STATUS.equals(currentTag)) {
            response.setGoCloudStatus(getStringValue(ch, start, length));
        }
    }

    @Override
    protected GoCloudInfo getResponse() {
        return response;
    }
}
