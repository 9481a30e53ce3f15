// Stand-in for the sardine-android WebDAV client (OkHttpSardine, not served), imported by the app as
// v4.Sardine: the WebDAV calls the app makes, sent through the OkHttpClient given to the constructor.
package v4;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Sardine {
    private static final String ALLPROP =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";
    private final OkHttpClient client;

    public Sardine(OkHttpClient client) {
        this.client = client;
    }

    /** PROPFIND with Depth 1: the folder itself first, then its children, as the server lists them. */
    public List<DavResource> list(String url) throws IOException {
        RequestBody body = RequestBody.create(ALLPROP, MediaType.get("text/xml; charset=utf-8"));
        try (Response response = execute(new Request.Builder().url(url).header("Depth", "1").method("PROPFIND", body).build())) {
            return DavResource.parse(response.body().byteStream());
        }
    }

    /** PROPFIND with Depth 0; false when the server answers 404. */
    public boolean exists(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "0").method("PROPFIND", null).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 404) return false;
            check(response, request);
            return true;
        }
    }

    public InputStream get(String url) throws IOException {
        return execute(new Request.Builder().url(url).build()).body().byteStream();
    }

    public void put(String url, byte[] data) throws IOException {
        execute(new Request.Builder().url(url).put(RequestBody.create(data, null)).build()).close();
    }

    public void createDirectory(String url) throws IOException {
        execute(new Request.Builder().url(url).method("MKCOL", null).build()).close();
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            check(response, request);
        } catch (IOException e) {
            response.close();
            throw e;
        }
        return response;
    }

    private static void check(Response response, Request request) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException(request.method() + " " + request.url() + " failed: " + response.code() + " " + response.message());
        }
    }
}
