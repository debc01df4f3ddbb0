/*
 * Sends requests through ServiceHandler and RequestTask to a local /echo endpoint. As the
 * assertions show, the endpoint answers with the method, the lowercase headers, a blank line and
 * the body. The tests cover each HTTP method with form-encoded params, custom headers, a multipart
 * file upload, a raw JSON post, and RequestTask delivering a response or null on an I/O error.
 */
package com.brivoza.videodownloader.net;

import static com.brivoza.videodownloader.TestSupport.waitUntil;
import static com.brivoza.videodownloader.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivoza.videodownloader.task.RequestTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServiceHandlerTest {
    private final ServiceHandler handler = new ServiceHandler();
    /**
     * The value has a non-ASCII letter to check UTF-8 encoding: é becomes %C3%A9.
     */
    private final List<NameValuePair> params = Collections.singletonList(new BasicNameValuePair("name", "café"));

    @Test
    public void makeServiceCallSendsEachMethodWithItsParamsAndHeaders() throws Exception {
        Response get = handler.makeServiceCall(web("/echo"), HttpMethod.GET, params,
                Collections.singletonMap("X-Token", "abc"));
        assertEquals(200, get.getStatusCode());
        // Header names come back lowercase, so the custom header shows as "x-token: abc".
        assertTrue(get.getResponse(), get.getResponse().startsWith("GET\n") && get.getResponse().contains("x-token: abc\n"));
        // A GET sends no body, so the echo ends at the blank line.
        assertTrue(get.getResponse().endsWith("\n\n"));

        // POST and PUT both send the params as a UTF-8 form body.
        for (int method : new int[]{HttpMethod.POST, HttpMethod.PUT}) {
            String echo = handler.makeServiceCall(web("/echo"), method, params, null).getResponse();
            assertTrue(echo, echo.startsWith(method == HttpMethod.POST ? "POST\n" : "PUT\n"));
            assertTrue(echo, echo.contains("content-type: application/x-www-form-urlencoded; charset=UTF-8\n"));
            assertTrue(echo, echo.endsWith("\n\nname=caf%C3%A9"));
        }
        // The two-argument overload needs no params or headers.
        assertTrue(handler.makeServiceCall(web("/echo"), HttpMethod.DELETE).getResponse().startsWith("DELETE\n"));
        // A 404 comes back as a response with its status, not as a failure.
        assertEquals(404, handler.makeServiceCall(web("/missing"), HttpMethod.GET).getStatusCode());
        // An unknown method code gives null instead of a response.
        assertNull(handler.makeServiceCall(web("/echo"), 9, params, null));
    }

    @Test
    public void uploadFileAndPostBodySendTheirContent() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello file".getBytes(StandardCharsets.UTF_8));
        String upload = handler.uploadFile(web("/echo"), file).getResponse();
        // The file goes as a multipart part named "file" with its own file name, its content
        // framed by CRLFs.
        assertTrue(upload, upload.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(upload, upload.contains("\r\n\r\nhello file\r\n"));

        // The JSON body is sent as is, typed application/json, and é arrives unchanged.
        String posted = handler.makePostBodyRequest(web("/echo"), "{\"a\":\"é\"}").getResponse();
        assertTrue(posted, posted.startsWith("POST\n") && posted.contains("content-type: application/json\n"));
        assertTrue(posted, posted.endsWith("\n\n{\"a\":\"é\"}"));
    }

    @Test
    public void requestTaskDeliversTheResponseOrNullOnAnIoError() throws Exception {
        AtomicReference<Response> delivered = new AtomicReference<>();
        // The anonymous subclass captures whatever the task passes to response.
        new RequestTask(web("/echo"), HttpMethod.GET, null, null) {
            @Override
            public void response(Response response) {
                delivered.set(response);
            }
        }.execute();
        waitUntil(() -> delivered.get() != null);
        assertTrue(delivered.get().getResponse().startsWith("GET\n"));

        boolean[] called = {false};
        // Nothing listens on port 1 locally, so the connection fails. The called flag proves
        // response ran, since delivered still holds the earlier response until it is overwritten
        // with null.
        new RequestTask("http://127.0.0.1:1/", HttpMethod.GET, null, null) {
            @Override
            public void response(Response response) {
                called[0] = true;
                delivered.set(response);
            }
        }.execute();
        waitUntil(() -> called[0]);
        assertNull(delivered.get());
    }
}
