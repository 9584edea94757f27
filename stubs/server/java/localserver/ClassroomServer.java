// Local stand-in for the classroom server (the real one can't be had here): HTTP and HTTPS on one port
// for the "ClientAPI/..." calls, and socket.io signaling (ws) on another, both on 127.0.0.1, answering from
// a room description (see stubs/server/rooms.json) and from what the clients send.
package localserver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.handler.ssl.OptionalSslHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;

public final class ClassroomServer {
    /** The test key store (src/test/resources/keystore.jks on the test class path) and its password. */
    static final String KEY_STORE = "/keystore.jks";
    static final char[] KEY_STORE_PASSWORD = "password".toCharArray();

    private final NioEventLoopGroup group = new NioEventLoopGroup(2);
    private final Channel http;
    private final Signaling signaling;

    private ClassroomServer(Rooms rooms, int httpPort, int socketPort) throws Exception {
        SslContext ssl = sslContext();
        ClientApi api = new ClientApi(rooms, socketPort);
        signaling = new Signaling(rooms, socketPort);
        http = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_REUSEADDR, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new OptionalSslHandler(ssl), new HttpServerCodec(),
                                new HttpObjectAggregator(64 << 20), new HttpHandler(api));
                    }
                }).bind("127.0.0.1", httpPort).sync().channel();
    }

    public static ClassroomServer start(Path roomsJson, int httpPort, int socketPort) throws Exception {
        return start(new String(Files.readAllBytes(roomsJson), StandardCharsets.UTF_8), httpPort, socketPort);
    }

    /** Starts serving the rooms described by roomsJson: HTTP(S) on httpPort, socket.io (ws) on socketPort. */
    public static ClassroomServer start(String roomsJson, int httpPort, int socketPort) throws Exception {
        return new ClassroomServer(new Rooms(roomsJson), httpPort, socketPort);
    }

    public void stop() {
        signaling.stop();
        http.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    /** Arguments: [rooms.json] [http port] [socket port]; defaults stubs/server/rooms.json 8443 8890. */
    public static void main(String[] args) throws Exception {
        Path rooms = Paths.get(args.length > 0 ? args[0] : "stubs/server/rooms.json");
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        int socketPort = args.length > 2 ? Integer.parseInt(args[2]) : 8890;
        start(rooms, httpPort, socketPort);
        System.out.println("classroom server on 127.0.0.1: http(s) port " + httpPort + ", socket.io port " + socketPort);
    }

    private static SslContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = ClassroomServer.class.getResourceAsStream(KEY_STORE)) {
            if (in == null) throw new IOException(KEY_STORE + " is not on the class path");
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_STORE_PASSWORD);
        return SslContextBuilder.forServer(keys).build();
    }

    private static final class HttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        private final ClientApi api;

        HttpHandler(ClientApi api) {
            this.api = api;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            String host = req.headers().get(HttpHeaderNames.HOST, "");
            String ip = ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress();
            ClientApi.Request r = new ClientApi.Request(uri.rawPath(), ctx.pipeline().get(SslHandler.class) != null, host, ip);
            r.params.putAll(uri.parameters());
            if (req.method() == HttpMethod.POST || req.method() == HttpMethod.PUT) readBody(req, r);
            Object reply = api.handle(r);
            byte[] body = reply instanceof byte[] ? (byte[]) reply
                    : reply == null ? "{}".getBytes(StandardCharsets.UTF_8) : Rooms.JSON.writeValueAsBytes(reply);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    reply == null ? HttpResponseStatus.NOT_FOUND : HttpResponseStatus.OK, Unpooled.wrappedBuffer(body));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, !(reply instanceof byte[]) ? "application/json; charset=utf-8"
                    : r.path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
            HttpUtil.setContentLength(res, body.length);
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            HttpUtil.setKeepAlive(res, keepAlive);
            ctx.writeAndFlush(res).addListener(keepAlive ? ChannelFutureListener.CLOSE_ON_FAILURE : ChannelFutureListener.CLOSE);
        }

        /** Form fields from a url-encoded body (OkHttp and async-http forms) or a multipart one (uploads). */
        private static void readBody(FullHttpRequest req, ClientApi.Request r) throws IOException {
            if (!HttpPostRequestDecoder.isMultipart(req)) {
                String body = req.content().toString(StandardCharsets.UTF_8);
                for (Map.Entry<String, List<String>> e : new QueryStringDecoder(body, false).parameters().entrySet()) {
                    r.params.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(e.getValue());
                }
                return;
            }
            HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
            try {
                for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                    if (data instanceof FileUpload && r.file == null) {
                        r.fileName = ((FileUpload) data).getFilename();
                        r.file = ((FileUpload) data).get();
                    } else if (data instanceof Attribute) {
                        r.params.computeIfAbsent(data.getName(), k -> new ArrayList<>()).add(((Attribute) data).getValue());
                    }
                }
            } finally {
                decoder.destroy();
            }
        }
    }
}
