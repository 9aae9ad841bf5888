/*
 * Wraps an HttpURLConnection for one request: the connection is opened lazily on first use,
 * through the shared ConnectionFactory and an optional HTTP proxy, and the accessors then reuse
 * it. Before a status or header is read, any pending body writer is closed, so the response is
 * read only after the request body is finished. A response body comes from the normal or the error
 * stream, is gunzipped when enabled, and is copied in bufferSize chunks by a CopyTask, which
 * reports progress and then closes the source stream. IOExceptions reach callers as the unchecked
 * HttpRequestException.
 */
package com.solvefen.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

public class HttpRequest
{
    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Static, so every instance shares it; DEFAULT opens connections through URL.openConnection.
     */
    private static ConnectionFactory CONNECTION_FACTORY = ConnectionFactory.DEFAULT;

    private final URL url;

    private final String method;

    /**
     * Opened lazily by getConnection and then reused by the accessors, so they all see the same
     * request and response.
     */
    private HttpURLConnection connection = null;

    /**
     * When non-null, openConnection routes through an HTTP proxy at this host and proxyPort.
     */
    private String proxyHost;

    private int proxyPort;

    /**
     * Unchecked wrapper so callers need not declare IOException; the constructor accepts only an
     * IOException, which is why the cast in getIOCause holds.
     */
    public static class HttpRequestException extends RuntimeException
    {
        public HttpRequestException(final IOException cause)
        {
            super(cause);
        }

        public IOException getIOCause()
        {
            return (IOException) super.getCause();
        }

        @Override
        public Throwable getCause()
        {
            return getIOCause();
        }
    }

    public HttpRequest(final CharSequence url, final String method)
    {
        try
        {
            // A malformed URL is thrown as HttpRequestException wrapping MalformedURLException,
            // not as a checked exception.
            this.url = new URL(url.toString());
        }
        catch (MalformedURLException e)
        {
            throw new HttpRequestException(e);
        }
        this.method = method;
    }

    public static HttpRequest get(final CharSequence url)
    {
        return new HttpRequest(url, "GET");
    }

    private static String charsetOrDefault(String charset)
    {
        // A null or empty name falls back to UTF-8; for example, null gives UTF-8 and GBK passes
        // through unchanged.
        return charset != null && charset.length() > 0 ? charset : "UTF-8";
    }

    private Proxy createProxy()
    {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    }

    private HttpURLConnection openConnection()
    {
        try
        {
            final HttpURLConnection connection;
            // setRequestMethod can throw ProtocolException, which is an IOException, so it is
            // wrapped by the same catch as a failed open.
            if (proxyHost != null)
            {
                connection = CONNECTION_FACTORY.openConnection(url,
                        createProxy());
            }
            else
                connection = CONNECTION_FACTORY.openConnection(url);
            connection.setRequestMethod(method);
            return connection;
        }
        catch (IOException e)
        {
            throw new HttpRequestException(e);
        }
    }

    /**
     * DEFAULT casts the result of URL.openConnection, so a URL whose scheme does not yield an
     * HttpURLConnection fails with ClassCastException.
     */
    public interface ConnectionFactory
    {
        ConnectionFactory DEFAULT = new ConnectionFactory()
        {
            public HttpURLConnection openConnection(URL url) throws IOException
            {
                return (HttpURLConnection) url.openConnection();
            }

            public HttpURLConnection openConnection(URL url, Proxy proxy)
                    throws IOException
            {
                return (HttpURLConnection) url.openConnection(proxy);
            }
        };

        HttpURLConnection openConnection(URL url) throws IOException;

        HttpURLConnection openConnection(URL url, Proxy proxy)
                throws IOException;
    }

    /**
     * When true, close failures of the body writer and of copied input streams are swallowed; when
     * false they propagate.
     */
    private boolean closeQuietly = true;

    private boolean uncompress = false;

    /**
     * Used both as the copy chunk size and as the BufferedInputStream buffer size.
     */
    private int bufferSize = 8192;

    /**
     * Closes the body writer first so the request is complete before headers are read;
     * getHeaderFieldInt returns defaultValue when the header is absent or not an integer.
     */
    public int getIntHeader(String name, int defaultValue)
    {
        closeWriterUnchecked();
        return getConnection().getHeaderFieldInt(name, defaultValue);
    }

    /**
     * Passed to the progress listener as the total; it starts at -1.
     */
    private long totalLength = -1;

    /**
     * A running count kept on the request, so it accumulates across every copy made with this
     * instance.
     */
    private long bytesRead = 0;

    /**
     * When true, closeWriter appends the closing multipart boundary before it closes the writer.
     */
    private boolean multipart;

    private BodyWriter writer;

    public interface ProgressListener
    {
        ProgressListener NO_OP = new ProgressListener()
        {
            public void onProgress(long completed, long total)
            {
                // no op
            }
        };

        void onProgress(long completed, long total);
    }

    /**
     * A buffered output stream that can also write strings through its encoder; it is constructed
     * with a null underlying stream.
     */
    public static class BodyWriter extends BufferedOutputStream
    {
        private CharsetEncoder encoder;

        protected BodyWriter()
        {
            super(null);
        }

        public BodyWriter writeString(final String value) throws IOException
        {
            // The encoded bytes occupy the backing array from index 0 up to limit, so only that
            // range is written, not the whole capacity.
            final ByteBuffer encoded = encoder.encode(CharBuffer.wrap(value));
            super.write(encoded.array(), 0, encoded.limit());
            return this;
        }
    }

    private ProgressListener progress = ProgressListener.NO_OP;

    /**
     * Null restores the no-op listener, so copy never calls through a null reference; returns this
     * for chaining.
     */
    public HttpRequest setProgress(final ProgressListener progress)
    {
        if (progress == null)
            this.progress = ProgressListener.NO_OP;
        else
            this.progress = progress;
        return this;
    }

    /**
     * Runs compute and then cleanup in all cases and turns an IOException into
     * HttpRequestException; a cleanup failure is thrown only when compute succeeded, so it never
     * hides the first error.
     */
    protected static abstract class ThrowingCallable<V> implements Callable<V>
    {
        protected abstract V compute() throws IOException;

        protected abstract void cleanup() throws IOException;

        @Override
        public V call()
        {
            boolean hasThrown = false;
            try
            {
                return compute();
            }
            catch (final HttpRequestException e)
            {
                // Already unchecked, so it is rethrown unchanged, but it is flagged so that a
                // later cleanup error is suppressed.
                hasThrown = true;
                throw e;
            }
            catch (final IOException e)
            {
                hasThrown = true;
                throw new HttpRequestException(e);
            }
            finally
            {
                try
                {
                    cleanup();
                }
                catch (IOException e)
                {
                    if (!hasThrown)
                        throw new HttpRequestException(e);
                }
            }
        }
    }

    protected static abstract class CopyTask<V> extends ThrowingCallable<V>
    {
        private final Closeable resource;

        private final boolean closeAfter;

        protected CopyTask(final Closeable resource, final boolean closeAfter)
        {
            this.resource = resource;
            this.closeAfter = closeAfter;
        }

        @Override
        protected void cleanup() throws IOException
        {
            // Flushes first when the resource supports it, then closes it.
            if (resource instanceof Flushable)
                ((Flushable) resource).flush();
            // With closeAfter true, close errors are ignored; with false they propagate and become
            // HttpRequestException if compute succeeded.
            if (closeAfter)
                try
                {
                    resource.close();
                }
                catch (IOException e)
                {
                    // Ignored
                }
            else
                resource.close();
        }
    }

    /**
     * Copies input to output until end of stream, then closes input (quietly when closeQuietly is
     * set) and leaves output open. Each chunk adds to bytesRead before it is reported: two reads
     * of 8192 and 100 bytes report 8192 and then 8292, each with totalLength.
     */
    protected HttpRequest copy(final InputStream input, final OutputStream output)
    {
        return new CopyTask<HttpRequest>(input, closeQuietly)
        {
            public HttpRequest copyLoop() throws IOException
            {
                final byte[] buffer = new byte[bufferSize];
                int size;
                while ((size = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, size);
                    bytesRead += size;
                    progress.onProgress(bytesRead, totalLength);
                }
                return HttpRequest.this;
            }

            @Override
            public HttpRequest compute() throws IOException
            {
                return copyLoop();
            }
        }.call();
    }

    public String bodyString(final String charset)
    {
        // The buffer is presized from Content-Length when that is positive.
        final ByteArrayOutputStream output = createBuffer();
        try
        {
            copy(getBufferedStream(), output);
            // An unknown charset name raises UnsupportedEncodingException, which is wrapped as
            // HttpRequestException.
            return output.toString(charsetOrDefault(charset));
        }
        catch (IOException e)
        {
            throw new HttpRequestException(e);
        }
    }

    public HttpURLConnection getConnection()
    {
        if (connection == null)
            connection = openConnection();
        return connection;
    }

    public int getCode()
    {
        try
        {
            // Closing the writer first finishes the request body; getResponseCode then sends the
            // request if needed and waits for the status line.
            closeWriter();
            return getConnection().getResponseCode();
        }
        catch (IOException e)
        {
            throw new HttpRequestException(e);
        }
    }

    public String getHeader(String name)
    {
        closeWriterUnchecked();
        return getConnection().getHeaderField(name);
    }

    public int getIntHeaderDefault(String name)
    {
        return getIntHeader(name, -1);
    }

    protected ByteArrayOutputStream createBuffer()
    {
        // A Content-Length of 0, a missing one (read as -1) or an unparsable one falls back to the
        // growable default buffer.
        final int size = getContentLength();
        if (size > 0)
            return new ByteArrayOutputStream(size);
        else
            return new ByteArrayOutputStream();
    }

    public BufferedInputStream getBufferedStream()
    {
        return new BufferedInputStream(getResponseStream(), bufferSize);
    }

    public InputStream getResponseStream()
    {
        InputStream stream;
        // Statuses below 400 read the normal stream; 400 and above prefer the error stream, which
        // is null when there is no error body.
        if (getCode() < HttpURLConnection.HTTP_BAD_REQUEST)
            try
            {
                stream = getConnection().getInputStream();
            }
            catch (IOException e)
            {
                throw new HttpRequestException(e);
            }
        else
        {
            stream = getConnection().getErrorStream();
            if (stream == null)
                try
                {
                    stream = getConnection().getInputStream();
                }
                catch (IOException e)
                {
                    // If the fallback read fails and Content-Length is not positive, an empty
                    // stream is returned instead of an error, so a 404 with no body yields zero
                    // bytes.
                    if (getContentLength() > 0)
                        throw new HttpRequestException(e);
                    else
                        stream = new ByteArrayInputStream(new byte[0]);
                }
        }
        // The stream is unwrapped only when uncompress is set and Content-Encoding is exactly
        // gzip; GZIPInputStream reads the gzip header when constructed, so a bad header fails
        // here.
        if (!uncompress || !"gzip".equals(getContentEncoding()))
            return stream;
        else
            try
            {
                return new GZIPInputStream(stream);
            }
            catch (IOException e)
            {
                throw new HttpRequestException(e);
            }
    }

    public String getContentEncoding()
    {
        return getHeader("Content-Encoding");
    }

    public int getContentLength()
    {
        return getIntHeaderDefault("Content-Length");
    }

    protected HttpRequest closeWriter() throws IOException
    {
        // Each call replaces any progress listener set earlier with NO_OP, and does nothing more
        // when no writer is open.
        setProgress(null);
        if (writer != null)
        {
            if (multipart)
                writer.writeString("\r\n--00content0boundary00--\r\n");
            if (closeQuietly)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ignored)
                {
                    // Ignored
                }
            }
            else
                writer.close();
            // Clearing the writer makes later calls skip the boundary and close steps, so the
            // boundary is written only once.
            writer = null;
        }
        return this;
    }

    protected HttpRequest closeWriterUnchecked()
    {
        try
        {
            return closeWriter();
        }
        catch (IOException e)
        {
            throw new HttpRequestException(e);
        }
    }

    public URL getUrl()
    {
        // Reads from the connection, so calling it opens the connection if it is not open yet.
        return getConnection().getURL();
    }

    public String getMethod()
    {
        return getConnection().getRequestMethod();
    }

    @Override
    public String toString()
    {
        // Produces, for example, GET followed by the URL, and opens the connection as a side
        // effect.
        return getMethod() + ' ' + getUrl();
    }
}
