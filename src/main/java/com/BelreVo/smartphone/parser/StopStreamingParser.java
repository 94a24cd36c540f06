/*
 * Parses a stop-streaming reply into a plain BaseResponse; onCharacters ignores all text, so this
 * class sets no response field itself.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.BaseResponse;

import org.xml.sax.SAXException;

public class StopStreamingParser extends BaseParser<BaseResponse> {

    private static final String TAG = "parser";

    

    private BaseResponse response = new BaseResponse();


    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {

    }



    @Override
    protected BaseResponse getResponse() {
        return response;
    }
}
