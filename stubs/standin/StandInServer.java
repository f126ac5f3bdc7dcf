/*
 * Stand-in for the instantiation server (/initialize, /waterfall) and the tracking server
 * (/api/v1/...): ad services that can't be had here. A plain JDK HTTP server on loopback that
 * parses each request with the generated classes, prints it and answers from it.
 */
package standin;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.instantiation.proto.model.messages.InitializeRequest;
import app.instantiation.proto.model.messages.InitializeResponse;
import app.instantiation.proto.model.messages.WaterfallRequest;
import app.instantiation.proto.model.messages.WaterfallResponse;
import app.tracking.protocol.schema.events.AdUnitEvent;
import app.tracking.protocol.schema.events.InitializationEvent;
import app.tracking.protocol.schema.events.LineItemEvent;
import app.tracking.protocol.schema.events.WaterfallEvent;

public class StandInServer {
    public final HttpServer server;
    /** Each request that arrived, as its path and its parsed message. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Message request;
        Message answer = null;
        switch (path) {
            case "/initialize":
                request = InitializeRequest.parseFrom(body);
                answer = InitializeResponse.getDefaultInstance();
                break;
            case "/waterfall":
                WaterfallRequest waterfall = WaterfallRequest.parseFrom(body);
                request = waterfall;
                answer = answer(waterfall);
                break;
            case "/api/v1/initializationevent":
                request = InitializationEvent.parseFrom(body);
                break;
            case "/api/v1/adunitevent":
                request = AdUnitEvent.parseFrom(body);
                break;
            case "/api/v1/lineitemevent":
                request = LineItemEvent.parseFrom(body);
                break;
            case "/api/v1/waterfallevent":
                request = WaterfallEvent.parseFrom(body);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        String line = path + " " + TextFormat.shortDebugString(request);
        System.out.println("stand-in received " + line);

        byte[] bytes = answer == null ? new byte[0] : answer.toByteArray();
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        received.add(line);
    }

    /** One line item per bidding ad network, named by its identifier and carrying its parameters. */
    private static WaterfallResponse answer(WaterfallRequest request) {
        WaterfallResponse.Builder response = WaterfallResponse.newBuilder()
            .setAuctionId(request.getAuctionId())
            .setWaterfallId("waterfall-" + request.getRequestId());
        for (WaterfallRequest.AdNetwork network : request.getAdNetworksList()) {
            response.addLineItems(WaterfallResponse.LineItem.newBuilder()
                .setNetworkName(network.getIdentifier())
                .addAdapterClassNames(network.getIdentifier())
                .putAllAdapterParams(network.getParametersMap()));
        }
        return response.build();
    }
}
