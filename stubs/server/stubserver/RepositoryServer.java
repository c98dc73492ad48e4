/*
 * Stand-in for the asset repository server, which cannot be had: a small HTTP server on the
 * loopback address. Under /oer it takes RegistryClient's calls (services/registry: serialized
 * session, call name and arguments, answered by the serialized result or RegistryFault), and serves
 * the asset page (asset?id=N), the compact detail page (asset-details?id=N) and the artifact
 * downloads (files/{assetId}/{fileId}).
 * Usage: java stubserver.RepositoryServer [--port 7101] [--data stubs/data]
 */
package stubserver;

import com.renrevik.registry.openapi.client.RegistryClient;
import com.renrevik.registry.openapi.client.RegistryFault;
import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.Categorization;
import com.renrevik.registry.openapi.entity.FileInfo;
import com.renrevik.registry.openapi.entity.Relationship;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RepositoryServer
{
    private static final String CONTEXT = "/oer";

    private final Repository _repository;

    private RepositoryServer(Repository repository)
    {
        _repository = repository;
    }

    public static void main(String[] args) throws Exception
    {
        int port = 7101;
        String data = "stubs/data";
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if (args[i].equals("--port"))
            {
                port = Integer.parseInt(args[i + 1]);
            }
            else if (args[i].equals("--data"))
            {
                data = args[i + 1];
            }
        }
        String url = "http://localhost:" + port + CONTEXT;
        RepositoryServer handler = new RepositoryServer(new Repository(new File(data), url));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CONTEXT, handler::handle);
        server.start();
        System.out.println("Repository stand-in listening on " + url);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            if (path.equals(RegistryClient.SERVICE_PATH))
            {
                answerCall(exchange);
            }
            else if (path.equals("/asset") || path.equals("/asset-details"))
            {
                Asset asset = _repository.findAsset(id(exchange.getRequestURI().getQuery()));
                if (asset == null)
                {
                    send(exchange, 404, "text/plain", "No such asset");
                }
                else
                {
                    send(exchange, 200, "text/html; charset=utf-8", page(asset, path.equals("/asset-details")));
                }
            }
            else if (path.matches("/files/\\d+/\\d+"))
            {
                String[] part = path.split("/");
                FileInfo file = _repository.heldFile(Long.parseLong(part[2]), Long.parseLong(part[3]));
                if (file == null)
                {
                    send(exchange, 404, "text/plain", "No such file");
                }
                else
                {
                    exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"");
                    send(exchange, 200, "application/octet-stream", _repository.content(file));
                }
            }
            else
            {
                send(exchange, 404, "text/plain", "Not found");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString());
        }
        finally
        {
            exchange.close();
        }
    }

    /** Reads the session, call name and arguments; answers the result or the RegistryFault. */
    private void answerCall(HttpExchange exchange) throws Exception
    {
        Object answer;
        try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody()))
        {
            String session = (String) in.readObject();
            String name = (String) in.readObject();
            Object[] args = (Object[]) in.readObject();
            try
            {
                answer = _repository.call(session, name, args);
            }
            catch (RegistryFault fault)
            {
                answer = fault;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(answer);
        }
        send(exchange, 200, "application/x-java-serialized-object", bytes.toByteArray());
    }

    /** The asset's web page, or the compact one for the IDE's browser pane. */
    private String page(Asset asset, boolean compact)
    {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
            .append(escape(asset.toString())).append("</title></head>\n<body>\n<h1>")
            .append(escape(asset.getDisplayName())).append(' ').append(escape(asset.getVersion())).append("</h1>\n<table>\n");
        row(html, "Type", asset.getTypeName());
        row(html, "Registration status", asset.getRegistrationStatusBaseName());
        row(html, "Active status", asset.getActiveStatusBaseName());
        if (!compact)
        {
            row(html, "Owner", asset.getFields().get("owner"));
            row(html, "Submitted by", asset.getFields().get("submittedby"));
            row(html, "UUID", asset.getUUID());
            row(html, "Created", date(asset.getCreatedDate()));
            row(html, "Updated", date(asset.getUpdatedDate()));
        }
        html.append("</table>\n<p>").append(escape(asset.getDescription())).append("</p>\n<h2>Categorizations</h2>\n<ul>\n");
        for (Categorization categorization : asset.getCategorizations())
        {
            html.append("<li>").append(escape(_repository.categorizationText(categorization))).append("</li>\n");
        }
        html.append("</ul>\n<h2>Artifacts</h2>\n<ul>\n");
        for (FileInfo file : asset.getFiles() == null ? new FileInfo[0] : asset.getFiles())
        {
            html.append("<li><a href=\"").append(escape(file.getURI())).append("\">").append(escape(file.getName()))
                .append("</a> ").append(file.isRemote() ? "(remote link)" : "(" + escape(file.getFileName()) + ")").append("</li>\n");
        }
        html.append("</ul>\n");
        if (compact)
        {
            html.append("<p><a href=\"asset?id=").append(asset.getID()).append("\">Full asset page</a></p>\n");
        }
        else
        {
            html.append("<h2>Related assets</h2>\n<ul>\n");
            for (Relationship relationship : _repository.relationships(asset.getID()))
            {
                // The role names the other asset as this one sees it.
                boolean source = relationship.getSource().getID() == asset.getID();
                Asset other = source ? relationship.getTarget() : relationship.getSource();
                html.append("<li>").append(escape(source ? relationship.getTargetRoleName() : relationship.getSourceRoleName()))
                    .append(": <a href=\"asset?id=").append(other.getID()).append("\">").append(escape(other.toString()))
                    .append("</a></li>\n");
            }
            html.append("</ul>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private static void row(StringBuilder html, String label, String value)
    {
        html.append("<tr><th align=\"left\">").append(label).append("</th><td>").append(escape(value)).append("</td></tr>\n");
    }

    private static String date(Date date)
    {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static String escape(String text)
    {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The id parameter of the query, or -1. */
    private static long id(String query)
    {
        for (String pair : query == null ? new String[0] : query.split("&"))
        {
            if (pair.matches("id=\\d+"))
            {
                return Long.parseLong(pair.substring(3));
            }
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException
    {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
