/*
 * Turns the SOAP XML answer to a submitted ELD file into a status, a submission id and validation
 * errors with parseXML, and turns them back into a JSONObject with ConvertToJSON. The timestamp
 * never comes from the XML; only setTimestamp sets it. parseXML appends to the errors list, so
 * parsing twice on one object keeps the errors of both answers.
 */
package modelClasses.fmcsa;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The FMCSA ELD web service answer to a submitted file.
 */
public class FMCSAResponse {
    private long timestamp;
    private String status = "";
    private String submissionId = "";
    private List<ValidationError> errors = new ArrayList<>();

    /**
     * Reads the Submit answer of the SOAP envelope: Status, SubmissionId and the Detail of each
     * ValidationError, whatever namespace prefix the tags carry.
     */
    public void parseXML(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns only the local part, which lets the plain names
        // below match prefixed tags.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        // Set between ValidationError tags. It stops a Status inside an error from replacing the
        // top-level status, and it keeps a Detail outside an error from being read.
        boolean inError = false;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("ValidationError".equals(name)) {
                    inError = true;
                } else if ("Status".equals(name) && !inError) {
                    // nextText leaves the parser on this element's end tag, so the next() at the
                    // end of the loop moves past it.
                    status = parser.nextText();
                } else if ("SubmissionId".equals(name)) {
                    // Read wherever it appears; if several occur, the last one wins.
                    submissionId = parser.nextText();
                } else if ("Detail".equals(name) && inError) {
                    errors.add(new ValidationError(parser.nextText()));
                }
            } else if (eventType == XmlPullParser.END_TAG && "ValidationError".equals(parser.getName())) {
                inError = false;
            }
            eventType = parser.next();
        }
    }

    public JSONObject ConvertToJSON() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("status", status);
            jsonObject.put("submissionId", submissionId);
            JSONArray jsonErrors = new JSONArray();
            for (ValidationError error : errors) {
                jsonErrors.put(error.getDetail());
            }
            jsonObject.put("errors", jsonErrors);
            return jsonObject;
        } catch (Exception ex) {
            // Any failure while building yields null instead of an exception, so callers must
            // check for null.
            return null;
        }
    }

    public List<ValidationError> getErrors() {
        return errors;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmissionId() {
        return submissionId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
