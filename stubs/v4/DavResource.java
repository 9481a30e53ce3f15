// Stand-in for sardine-android's DavResource (not served): one entry of a WebDAV multistatus answer.
package v4;

import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DavResource {
    private static final String DAV = "DAV:";
    private String name;
    private boolean directory;
    private long contentLength = -1;
    private Date modified;

    /** The last segment of the href, URL-decoded. */
    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }

    /** -1 when the server gives no getcontentlength (folders). */
    public long getContentLength() {
        return contentLength;
    }

    /** null when the server gives no getlastmodified. */
    public Date getModified() {
        return modified;
    }

    /** The responses of a multistatus body, in the order the server sent them. */
    static List<DavResource> parse(InputStream in) throws IOException {
        List<DavResource> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            DavResource resource = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                    continue;
                }
                if (!DAV.equals(parser.getNamespace())) continue;
                if (event == XmlPullParser.START_TAG) {
                    text.setLength(0);
                    if (parser.getName().equals("response")) resource = new DavResource();
                    else if (parser.getName().equals("collection") && resource != null) resource.directory = true;
                } else if (event == XmlPullParser.END_TAG && resource != null) {
                    String value = text.toString().trim();
                    switch (parser.getName()) {
                        case "href":
                            // the first href of a response names it (lock tokens carry hrefs too)
                            if (resource.name == null) resource.name = nameOf(value);
                            break;
                        case "getcontentlength":
                            if (!value.isEmpty()) resource.contentLength = Long.parseLong(value);
                            break;
                        case "getlastmodified":
                            resource.modified = parseDate(value);
                            break;
                        case "response":
                            list.add(resource);
                            resource = null;
                            break;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return list;
    }

    private static String nameOf(String href) {
        String path = href.endsWith("/") ? href.substring(0, href.length() - 1) : href;
        return Uri.decode(path.substring(path.lastIndexOf('/') + 1));
    }

    private static Date parseDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
