/*
 * Builds a request body of name=value pairs joined by &, and encodes each value according to its
 * type. encode walks the fields in order. A string value is written as it is, while a byte array
 * or a file's contents go through BytesEncoder and then URL encoding, all as UTF-8 bytes.
 * FormField only carries the name, optional file name, value and charset that callers pass in, and
 * getDefaultHeaders supplies a keep-alive header map to send with the body.
 */
package com.tormelin.http;

import com.tormelin.util.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

public class UrlFormEncoder {
    final private static String lineBreak = "\r\n";
    final private static String boundaryPrefix = "--";
    final private static String boundary = "AxKhTmLbOuNdArY12aX";
    final private static int bufferSize = 2048;

    public static class FormField {
        private String name;
        private String fileName;
        private Object value;
        private String charset = "UTF-8";

        public FormField(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public FormField(String name, String fileName, Object value) {
            this.name = name;
            this.fileName = fileName;
            this.value = value;
        }

        public FormField(String name, String fileName, Object value, String charSet) {
            this.name = name;
            this.fileName = fileName;
            this.value = value;
            this.charset = charSet;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getCharset() {
            return charset;
        }

        public void setCharset(String charset) {
            this.charset = charset;
        }
    }

    /**
     * Returns a new map on each call, so callers can add headers without affecting other requests.
     */
    public static HashMap<String, Object> getDefaultHeaders() {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Connection", "Keep-Alive");
        return headers;
    }

    /**
     * Null or empty input yields an empty array; null entries are skipped without affecting the
     * separator.
     */
    public static byte[] encode(FormField... formFields) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            int count = 0;
            if (formFields != null && formFields.length > 0) {
                for (FormField formField : formFields) {
                    if (formField == null)
                        continue;

                    String internalSplitter = "";
                    if (count > 0) {
                        internalSplitter = "&";
                    }

                    // count rises before the value check, so a field with a null or unsupported
                    // value still makes the next written field start with &. For example, a="1",
                    // b=null, c="3" gives a=1&c=3.
                    count++;

                    Object formFieldValue = formField.getValue();
                    if (formFieldValue == null) {
                        continue;
                    }
                    // Only String, byte[] and File values are written; a value of any other type
                    // writes nothing, not even the name.
                    if (formFieldValue instanceof String) {
                        // Neither the name nor a string value is URL-encoded here, so such text
                        // must already be safe inside the form.
                        baos.write((internalSplitter + formField.name + "=").getBytes("UTF-8"));
                        baos.write(((String) formFieldValue).getBytes("UTF-8"));
                    } else if (formFieldValue instanceof byte[]) {
                        baos.write((internalSplitter + formField.name + "=").getBytes("UTF-8"));
                        String base64Str = com.tormelin.zone.codec.BytesEncoder
                                .encode((byte[]) formFieldValue).toString();
                        // The encoder's text output is URL-encoded, so characters reserved in the
                        // form syntax cannot split or join pairs.
                        baos.write(URLEncoder.encode(base64Str, "UTF-8").getBytes("UTF-8"));
                    } else if (formFieldValue instanceof File) {
                        baos.write((internalSplitter + formField.name + "=").getBytes("UTF-8"));
                        try {
                            // Reads the whole file into memory before encoding it.
                            byte[] bytes = FileUtils.readBytes((File) formFieldValue);
                            String base64String = com.tormelin.zone.codec.BytesEncoder.encode(
                                    bytes).toString();
                            baos.write(URLEncoder.encode(base64String, "UTF-8").getBytes("UTF-8"));
                        } catch (Exception e) {
                            // an unreadable file leaves the field value empty
                        }
                    }
                }
            }
            baos.flush();
            return baos.toByteArray();

        } catch (Exception e) {
            // Rethrows the exception unchanged, after which finally still closes the stream.
            throw e;
        } finally {
            // Closing a ByteArrayOutputStream has no effect, and toByteArray has already returned
            // its own copy of the bytes.
            baos.close();
        }
    }

}
