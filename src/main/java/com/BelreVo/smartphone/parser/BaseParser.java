/*
 * Base of the camera reply parsers: parse runs a namespace-aware SAX parse of the string with this
 * object as the handler. Subclasses fill their response through the onElementStart, onCharacters
 * and onElementEnd hooks and hand it back through getResponse. The base tracks currentTag and
 * depth itself to pick up the Status and ErrorCode at the reply's top level. errorCode and depth
 * are fields that the SAX callbacks update during parse.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.ErrorResponse;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a camera reply with SAX. Status goes into the response; an ErrorCode raises
 * ResponseException after the parse, and so does a reply that is not XML (code "-1").
 */
public abstract class BaseParser<T extends BaseResponse> extends DefaultHandler {

    private static final String TAG_STATUS = "Status";
    private static final String TAG_ERROR_CODE = "ErrorCode";
    /**
     * Wraps a reply that has no root element of its own.
     */
    private static final String TAG_ROOT = "Root";

    /**
     * The element currently open, null once it ends.
     */
    protected String currentTag;

    private String errorCode;

    /**
     * How deep the open element lies; the reply's own Status and ErrorCode are children of its root.
     */
    private int depth;

    public T parse(String xml) throws ResponseException {
        if (!hasRootElement()) {
            // For example, "<A>1</A><B>2</B>" becomes "<Root><A>1</A><B>2</B></Root>", so A and B
            // sit at depth 2, like children of a real root.
            xml = "<" + TAG_ROOT + ">" + xml + "</" + TAG_ROOT + ">";
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), this);
        } catch (Exception e) {
            errorCode = "-1";
        }
        // Checked after the whole parse, so a reply carrying both Status and ErrorCode still
        // throws.
        if (errorCode != null) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorCode(errorCode);
            throw new ResponseException(errorResponse);
        }
        return getResponse();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // With namespace awareness, localName has no prefix, so "ns:Status" still matches
        // "Status".
        currentTag = localName;
        depth++;
        onElementStart(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Depth 1 is the root and depth 2 its children; a Status nested deeper is left to the
        // subclass.
        if (depth == 2 && TAG_STATUS.equals(currentTag)) {
            getResponse().setResultStatus(getStringValue(ch, start, length));
        } else if (depth == 2 && TAG_ERROR_CODE.equals(currentTag)) {
            errorCode = getStringValue(ch, start, length);
        }
        // The hook runs for every text chunk, including the Status and ErrorCode text handled
        // above.
        onCharacters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        onElementEnd(uri, localName, qName);
        // The hook above still sees currentTag set. Clearing it afterwards means whitespace
        // between elements reaches characters with a null tag and matches no check.
        currentTag = null;
        depth--;
    }

    /**
     * False when the reply is a flat list of elements, which parse then wraps in one root.
     */
    protected boolean hasRootElement() {
        return true;
    }

    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    }

    protected abstract void onCharacters(char[] ch, int start, int length) throws SAXException;

    protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
    }

    protected abstract T getResponse();

    protected String getStringValue(char[] ch, int start, int length) {
        // For example, " OK \n" gives "OK", and text that is only whitespace gives "".
        return new String(ch, start, length).trim();
    }

    protected int getIntValue(char[] ch, int start, int length) {
        // Throws NumberFormatException for text that is not a number, which parse turns into code
        // "-1".
        return Integer.parseInt(getStringValue(ch, start, length));
    }
}
