// Stand-in for the video stream server, as routes under 111/ of the stand-in backend: which shop is live, its viewers and their messages.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamServer {

    /** One connection: a broadcaster or a viewer of a shop, with the events waiting for it. */
    private static class Peer {
        final String id;
        String storeId;
        boolean broadcaster;
        boolean active;
        JsonArray events = new JsonArray();

        Peer(String id) {
            this.id = id;
        }
    }

    private final Map<String, Peer> peers = new HashMap<>();
    /** The broadcaster of each live shop, by shop id. */
    private final Map<String, Peer> live = new HashMap<>();

    /** Adds the stream routes to the backend's routes. */
    public void register(Map<String, Backend.Route> routes) {
        routes.put("111/220", (query, body) -> live.containsKey(query.get("storeId")));
        routes.put("111/open", (query, body) -> open());
        routes.put("111/start", (query, body) -> start(body));
        routes.put("111/events", (query, body) -> events(query.get("peer")));
        routes.put("111/message", (query, body) -> message(body));
        routes.put("111/pause", (query, body) -> pause(body));
        routes.put("111/resume", (query, body) -> resume(body));
    }

    private Object open() {
        Peer peer = new Peer("peer-" + (peers.size() + 1));
        peers.put(peer.id, peer);
        JsonObject contents = new JsonObject();
        contents.addProperty("peer", peer.id);
        return Backend.ok(contents);
    }

    /** broadcast:true puts the shop on the air unless another peer broadcasts it; else the peer joins the live shop as a viewer. */
    private Object start(JsonObject body) {
        Peer peer = peers.get(Backend.text(body, "peer"));
        if (peer == null) {
            return Backend.error(404, "No peer");
        }
        peer.storeId = Backend.text(body, "storeId");
        peer.broadcaster = body.has("broadcast") && body.get("broadcast").getAsBoolean();
        return goLive(peer);
    }

    private Object goLive(Peer peer) {
        Peer broadcaster = live.get(peer.storeId);
        if (peer.broadcaster) {
            if (broadcaster != null && broadcaster != peer) {
                return Backend.error(409, "Cửa hàng đang phát trực tiếp");
            }
            live.put(peer.storeId, peer);
        } else {
            if (broadcaster == null) {
                return Backend.error(404, "Cửa hàng không phát trực tiếp");
            }
            broadcaster.events.add(state("CONNECTING", peer));
        }
        peer.active = true;
        return Backend.ok(peer.storeId);
    }

    /** Hands over the peer's waiting events and clears them. */
    private Object events(String id) {
        Peer peer = peers.get(id);
        if (peer == null) {
            return Backend.error(404, "No peer");
        }
        JsonArray events = peer.events;
        peer.events = new JsonArray();
        return Backend.ok(events);
    }

    /** A broadcaster's message goes to its viewers (or to the peer "to"), a viewer's to the broadcaster. */
    private Object message(JsonObject body) {
        Peer sender = peers.get(Backend.text(body, "peer"));
        if (sender == null || !sender.active) {
            return Backend.error(404, "No live peer");
        }
        String to = Backend.text(body, "to");
        List<Peer> recipients = sender.broadcaster ? viewers(sender.storeId) : new ArrayList<>();
        if (!sender.broadcaster) {
            recipients.add(live.get(sender.storeId));
        }
        int sent = 0;
        for (Peer recipient : recipients) {
            if (to.isEmpty() || to.equals(recipient.id)) {
                JsonObject event = new JsonObject();
                event.addProperty("type", Backend.text(body, "type"));
                event.addProperty("message", Backend.text(body, "message"));
                event.addProperty("from", sender.id);
                recipient.events.add(event);
                sent++;
            }
        }
        return Backend.ok(sent);
    }

    /** A broadcaster goes off the air and its viewers are disconnected (it hears of each when it polls again); a viewer leaves. */
    private Object pause(JsonObject body) {
        Peer peer = peers.get(Backend.text(body, "peer"));
        if (peer == null || !peer.active) {
            return Backend.error(404, "No live peer");
        }
        peer.active = false;
        if (peer.broadcaster) {
            live.remove(peer.storeId);
            for (Peer viewer : viewers(peer.storeId)) {
                viewer.active = false;
                viewer.events.add(state("DISCONNECTED", peer));
                peer.events.add(state("DISCONNECTED", viewer));
            }
        } else if (live.containsKey(peer.storeId)) {
            live.get(peer.storeId).events.add(state("DISCONNECTED", peer));
        }
        return Backend.ok(peer.storeId);
    }

    private Object resume(JsonObject body) {
        Peer peer = peers.get(Backend.text(body, "peer"));
        if (peer == null || peer.storeId == null) {
            return Backend.error(404, "No peer");
        }
        return peer.active ? Backend.ok(peer.storeId) : goLive(peer);
    }

    private List<Peer> viewers(String storeId) {
        List<Peer> viewers = new ArrayList<>();
        for (Peer peer : peers.values()) {
            if (!peer.broadcaster && peer.active && storeId.equals(peer.storeId)) {
                viewers.add(peer);
            }
        }
        return viewers;
    }

    private static JsonObject state(String state, Peer peer) {
        JsonObject event = new JsonObject();
        event.addProperty("state", state);
        event.addProperty("peer", peer.id);
        return event;
    }
}
