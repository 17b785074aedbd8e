// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): the body of a request. With a
// file among them the body is multipart/form-data (httpmime's MultipartEntityBuilder), else an
// application/x-www-form-urlencoded form; both in UTF-8.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            return new UrlEncodedFormEntity(bodyParams, UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.RFC6532)
                .setCharset(UTF_8);
        ContentType text = ContentType.create("text/plain", UTF_8);
        for (NameValuePair p : bodyParams) {
            builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
        }
        for (Map.Entry<String, File> f : fileParams.entrySet()) {
            builder.addBinaryBody(f.getKey(), f.getValue(), contentTypeOf(f.getValue()), f.getValue().getName());
        }
        return builder.build();
    }

    /**
     * A .jpg, .jpeg or .png file gets an image type here. xUtils' own FileBody(file) sends every
     * file as application/octet-stream.
     */
    private static ContentType contentTypeOf(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return ContentType.create("image/jpeg");
        } else if (name.endsWith(".png")) {
            return ContentType.create("image/png");
        }
        return ContentType.APPLICATION_OCTET_STREAM;
    }
}
