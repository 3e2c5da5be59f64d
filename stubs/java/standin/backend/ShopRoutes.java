// Stand-in for the backend's cart, order, chat, notification, voucher and shop-management routes, on the in-memory data.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

import standin.messaging.MessagingServer;

/**
 * Serves numbered routes for carts, orders, chat, notifications, vouchers and shop management by
 * reading and changing the JSON objects in the backend's named collections, mostly answering
 * through Backend.ok or an error that also carries the message. The constructor copies each
 * product's storeId onto the seeded order lines whose product has one, since the per-shop order
 * queries and counts match lines on storeId. Shop owners are worked out on each call from the
 * shop's userId plus its storeOwners rows. Vouchers take two calls: 305 opens a session for a
 * scanned code, and 306 consumes that session once and records a use. Notifications are stored,
 * and pushed through MessagingServer when the user has a device token.
 */
public class ShopRoutes {

    private static final int PENDING = 2;
    private static final int CLOSED = 5;
    private static final int REJECTED = 7;
    private static final String[] STORE_TEXT = {"address", "city", "closeTime", "description", "district", "email", "facebook",
            "latitude", "longitude", "openTime", "saleContent", "saleEndDate", "saleStartDate", "segment", "storeName", "tel", "website"};
    private static final String[] PRODUCT_TEXT = {"productName", "description", "saleDescription", "saleStartDate", "saleEndDate", "size"};
    private static final String[] PRODUCT_NUMBERS = {"categoryId", "subCatId", "productType", "purpose", "material", "boostUpPoint", "isSale"};

    private final Backend b;

    public ShopRoutes(Backend backend) {
        b = backend;
        // seeded order lines take their shop and price from their product
        for (JsonObject line : all("orderLines")) {
            JsonObject product = byId("products", integer(line, "productId"));
            if (product != null && integer(product, "storeId") > 0) {
                line.addProperty("storeId", integer(product, "storeId"));
            }
        }
    }

    /** Adds these routes to the backend's routes. */
    public void register(Map<String, Backend.Route> routes) {
        // 291: the user's cart lines with their total
        routes.put("291", (q, body) -> cart(q));
        // 292: a cart line's quantity, or an order line's next status
        routes.put("292", (q, body) -> body.has("status") ? changeStatus(body) : changeQuantity(body));
        // 293: removes a cart line
        routes.put("293", (q, body) -> removeCartLine(body));
        // 294: check out: one order from the user's cart lines, the cart emptied
        routes.put("294", (q, body) -> checkOut(body));
        // 295: a buyer's orders, newest first
        routes.put("295", (q, body) -> buyerOrders(q));
        // 296: the lines of a buyer's order
        routes.put("296", (q, body) -> orderDetail(q, false));
        // 297: a shop's orders, all (-1) or those with a line in the status
        routes.put("297", (q, body) -> shopOrders(q));
        // 298: the lines of an order that belong to a shop
        routes.put("298", (q, body) -> orderDetail(q, true));
        // 299: the statuses that can follow a status (0: all statuses)
        routes.put("299", (q, body) -> nextStatuses(q));
        // 300: a shop's call log, newest first
        routes.put("300", (q, body) -> callLog(q));
        // 303: finds or makes the conversation of two users
        routes.put("303", (q, body) -> Backend.ok(conversationId(direct(qInt(q, "userId"), qInt(q, "partnerId")))));
        // 271: hides a conversation from the user's list
        routes.put("271", (q, body) -> hideConversation(q));
        // 272: who a conversation is between
        routes.put("272", (q, body) -> conversationInfo(q));
        // 273: the user has read the conversation
        routes.put("273", (q, body) -> markRead(q));
        // 274: the last message the user saw in the conversation
        routes.put("274", (q, body) -> reportLastMessage(q));
        // 275: a new message: unread counts of the other members go up
        routes.put("275", (q, body) -> newMessage(body));
        // 276: the user's conversations, latest first, paged
        routes.put("276", (q, body) -> conversations(q));
        // 278: the user's unread message count
        routes.put("278", (q, body) -> unreadCount(q));
        // 281: the user's friends and groups
        routes.put("281", (q, body) -> friendsAndGroups(q));
        // 282: adds a friend, answering their conversation
        routes.put("282", (q, body) -> addFriend(q));
        // 284: finds users by name, email or phone, paged
        routes.put("284", (q, body) -> findFriends(q));
        // 285: leaves a group, or ends a friendship
        routes.put("285", (q, body) -> leaveConversation(q));
        // 258: the user's notifications, newest first
        routes.put("258", (q, body) -> notifications(q));
        // 259: marks a notification read
        routes.put("259", (q, body) -> markNotificationRead(body));
        // 264: deletes a notification
        routes.put("264", (q, body) -> deleteNotification(q));
        // 305: looks up a scanned voucher code for a shop, opening a session
        routes.put("305", (q, body) -> scanVoucher(q));
        // 306: uses the voucher of a session
        routes.put("306", (q, body) -> useVoucher(q));
        // 308: the page with a voucher's code for the user
        routes.put("308", (q, body) -> voucherPage(q));
        // 309: used vouchers of a shop (0: the user's own, in all shops), newest first
        routes.put("309", (q, body) -> voucherHistory(q));
        // 221: provinces with districts and price levels, the shop's marked
        routes.put("221", (q, body) -> addressAndPrice(q));
        // 222: the business info tree, the shop's choices marked
        routes.put("222", (q, body) -> businessInfo(q));
        // 231: the shops a user owns, by status, paged
        routes.put("231", (q, body) -> myStores(body));
        // 239: deletes a product
        routes.put("239", (q, body) -> deleteProduct(q));
        // 249: a shop's tags
        routes.put("249", (q, body) -> Backend.ok(where("storeTags", "storeId", qInt(q, "storeId"))));
        // 250: adds a tag to a shop
        routes.put("250", (q, body) -> addTag(body));
        // 251: deletes a tag
        routes.put("251", (q, body) -> removeWhere("storeTags", t -> integer(t, "id") == qInt(q, "tagId")) > 0
                ? Backend.ok(qInt(q, "tagId")) : fail(404, "Không tìm thấy thẻ"));
        // 252: rates a shop
        routes.put("252", (q, body) -> rateStore(body));
        // 253: the shop's note about new products
        routes.put("253", (q, body) -> newProductInfo(body));
        // 254: finds users by name, email or phone
        routes.put("254", (q, body) -> Backend.ok(findUsers(q.getOrDefault("keyword", ""), 0, 20)));
        // 256: sends the shop's sale as a notification to its customers
        routes.put("256", (q, body) -> saleNotification(body));
        // 257: stores the user's device token
        routes.put("257", (q, body) -> deviceToken(body));
        // 261: clones a shop as a new pending shop
        routes.put("261", (q, body) -> cloneStore(q));
        // 262: an admin approves a shop
        routes.put("262", (q, body) -> approveStore(q));
        // 263: a copy of a product to be saved as a new one
        routes.put("263", (q, body) -> cloneProduct(q));
        // 265: a shop's owners
        routes.put("265", (q, body) -> storeOwners(q));
        // 266: removes an owner from a shop
        routes.put("266", (q, body) -> removeOwner(q));
        // 267: adds an owner to a shop
        routes.put("267", (q, body) -> addOwner(body));
        // 268: deletes a shop, keeping the reason
        routes.put("268", (q, body) -> deleteStore(body));
        // 269: an admin rejects shops with a reason
        routes.put("269", (q, body) -> rejectStores(body));
        // 310: saves a shop's general info (new shop without storeId)
        routes.put("310", (q, body) -> saveStore(body));
        // 311: saves a shop's business info choices
        routes.put("311", (q, body) -> saveBusinessInfo(body));
        // 312: saves a product (new product without id)
        routes.put("312", (q, body) -> saveProduct(body));
        // 313: a user claims a shop: granted when it has no owner, else kept for review
        routes.put("313", (q, body) -> claimStore(body));
        // 314: a shop's products in the order given, positions from 1
        routes.put("314", (q, body) -> productOrder(body));
    }

    // ---- cart and orders

    private Object cart(Map<String, String> q) {
        JsonArray lines = new JsonArray();
        double total = 0;
        int count = 0;
        for (JsonObject line : where("cartLines", "userId", qInt(q, "userId"))) {
            JsonObject out = cartLineOut(line);
            lines.add(out);
            total += number(out, "price") * integer(out, "quantity");
            count += integer(out, "quantity");
        }
        JsonObject contents = new JsonObject();
        contents.add("orderProductList", slice(lines, q));
        contents.addProperty("totalPrice", total);
        JsonObject answer = Backend.ok(contents);
        answer.addProperty("totalItem", count);
        return answer;
    }

    private JsonObject cartLineOut(JsonObject line) {
        JsonObject out = line.deepCopy();
        JsonObject product = byId("products", integer(line, "productId"));
        int storeId = integer(line, "storeId") > 0 || product == null ? integer(line, "storeId") : integer(product, "storeId");
        JsonObject store = byId("stores", storeId);
        out.addProperty("storeId", storeId);
        out.addProperty("quantity", line.has("quantity") ? integer(line, "quantity") : 1);
        out.addProperty("price", unitPrice(line, product));
        out.addProperty("productName", product != null ? text(product, "productName") : text(line, "productName"));
        out.addProperty("productPhoto", productPhoto(product));
        out.addProperty("storeName", store != null ? text(store, "storeName") : "");
        out.addProperty("orderDate", time(line));
        out.remove("status");
        return out;
    }

    private Object changeQuantity(JsonObject body) {
        JsonObject line = byId("cartLines", integer(body, "tmpOrderId"));
        if (line == null) {
            return fail(404, "Không tìm thấy sản phẩm trong giỏ hàng");
        }
        int quantity = integer(body, "quantity");
        if (quantity < 0) {
            return fail(400, "Số lượng không được nhỏ hơn 0");
        }
        line.addProperty("quantity", quantity);
        return Backend.ok(cartLineOut(line));
    }

    private Object changeStatus(JsonObject body) {
        JsonObject line = byId("orderLines", integer(body, "tmpOrderId"));
        if (line == null) {
            return fail(404, "Không tìm thấy sản phẩm của đơn hàng");
        }
        int status = integer(body, "status");
        if (!nextOf(integer(line, "status")).contains(status)) {
            return fail(409, "Không thể chuyển sang trạng thái này");
        }
        long now = System.currentTimeMillis();
        line.addProperty("status", status);
        line.addProperty("updatedDate", now);
        if (status == REJECTED) {
            line.addProperty("rejectReason", text(body, "rejectReason"));
        } else {
            line.remove("rejectReason");
        }
        if (status == CLOSED) {
            line.addProperty("deliveryDate", now);
        }
        JsonObject order = byId("orders", integer(line, "orderId"));
        JsonObject out = lineOut(line, order);
        notify(integer(line, "userId"), "Đơn hàng " + text(out, "orderCode"),
                text(out, "productName") + ": " + statusName(status), integer(line, "orderId"), 0, 0);
        return Backend.ok(out);
    }

    private Object removeCartLine(JsonObject body) {
        int id = integer(body, "orderProductId");
        return removeWhere("cartLines", line -> integer(line, "id") == id) > 0
                ? Backend.ok(id) : fail(404, "Không tìm thấy sản phẩm trong giỏ hàng");
    }

    private Object checkOut(JsonObject body) {
        int userId = integer(body, "userId");
        List<JsonObject> cart = where("cartLines", "userId", userId);
        // a line brought down to 0 in the cart is not ordered
        cart.removeIf(line -> integer(cartLineOut(line), "quantity") == 0);
        if (cart.isEmpty()) {
            return fail(400, "Giỏ hàng trống");
        }
        if (text(body, "phoneNumber").isEmpty() || text(body, "address").isEmpty()) {
            return fail(400, "Vui lòng nhập số điện thoại và địa chỉ giao hàng");
        }
        long now = System.currentTimeMillis();
        JsonObject order = new JsonObject();
        int orderId = b.nextId("orders");
        order.addProperty("id", orderId);
        order.addProperty("orderCode", String.format("DH%06d", orderId));
        order.addProperty("userId", userId);
        for (String key : new String[]{"customerName", "phoneNumber", "address", "note", "payment"}) {
            order.addProperty(key, text(body, key));
        }
        if (text(order, "payment").isEmpty()) {
            order.addProperty("payment", "Tiền mặt");
        }
        order.addProperty("orderDate", now);
        b.collection("orders").add(order);
        double total = 0;
        Map<Integer, Integer> countByStore = new LinkedHashMap<>();
        for (JsonObject cartLine : cart) {
            JsonObject item = cartLineOut(cartLine);
            JsonObject line = new JsonObject();
            line.addProperty("id", b.nextId("orderLines"));
            line.addProperty("orderId", orderId);
            line.addProperty("userId", userId);
            for (String key : new String[]{"storeId", "productId", "quantity", "price", "productName", "productPhoto", "storeName"}) {
                line.add(key, item.get(key));
            }
            JsonObject store = byId("stores", integer(item, "storeId"));
            line.addProperty("storePhoto", store != null ? text(store, "poster") : "");
            line.addProperty("noteProduct", text(cartLine, "note"));
            line.addProperty("status", PENDING);
            line.addProperty("orderDate", now);
            b.collection("orderLines").add(line);
            total += number(item, "price") * integer(item, "quantity");
            countByStore.merge(integer(item, "storeId"), integer(item, "quantity"), Integer::sum);
        }
        removeWhere("cartLines", line -> integer(line, "userId") == userId);
        for (Map.Entry<Integer, Integer> entry : countByStore.entrySet()) {
            for (int owner : owners(entry.getKey())) {
                notify(owner, "Đơn hàng mới " + text(order, "orderCode"),
                        text(order, "customerName") + " vừa đặt " + entry.getValue() + " sản phẩm.", orderId, entry.getKey(), 0);
            }
        }
        JsonObject contents = new JsonObject();
        contents.addProperty("id", orderId);
        contents.addProperty("orderCode", text(order, "orderCode"));
        contents.addProperty("totalPrice", total);
        return Backend.ok(contents);
    }

    private Object buyerOrders(Map<String, String> q) {
        JsonArray orders = new JsonArray();
        for (JsonObject order : newestFirst(where("orders", "userId", qInt(q, "userId")), "orderDate")) {
            orders.add(orderOut(order, where("orderLines", "orderId", integer(order, "id"))));
        }
        return page(orders, q);
    }

    private Object shopOrders(Map<String, String> q) {
        int storeId = qInt(q, "storeId");
        int status = q.containsKey("status") ? qInt(q, "status") : -1;
        JsonArray orders = new JsonArray();
        for (JsonObject order : newestFirst(all("orders"), "orderDate")) {
            List<JsonObject> lines = storeLines(order, storeId);
            if (!lines.isEmpty() && (status == -1 || lines.stream().anyMatch(l -> integer(l, "status") == status))) {
                orders.add(orderOut(order, lines));
            }
        }
        return page(orders, q);
    }

    private JsonObject orderOut(JsonObject order, List<JsonObject> lines) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "orderCode", "userId", "customerName", "phoneNumber", "address", "orderDate"}) {
            out.add(key, order.get(key));
        }
        double total = 0;
        int count = 0;
        JsonArray names = new JsonArray();
        for (JsonObject line : lines) {
            JsonObject item = lineOut(line, order);
            total += number(item, "price") * integer(item, "quantity");
            count += integer(item, "quantity");
            names.add(text(item, "productName"));
        }
        out.addProperty("totalPrice", total);
        out.addProperty("totalOrderProducts", count);
        out.add("orderProductsName", names);
        return out;
    }

    private Object orderDetail(Map<String, String> q, boolean forShop) {
        JsonObject order = byId("orders", qInt(q, "orderId"));
        if (order == null || (!forShop && integer(order, "userId") != qInt(q, "userId"))) {
            return fail(404, "Không tìm thấy đơn hàng");
        }
        List<JsonObject> lines = forShop ? storeLines(order, qInt(q, "storeId")) : where("orderLines", "orderId", integer(order, "id"));
        JsonArray list = new JsonArray();
        double total = 0;
        for (JsonObject line : lines) {
            JsonObject item = lineOut(line, order);
            list.add(item);
            total += number(item, "price") * integer(item, "quantity");
        }
        JsonObject contents = new JsonObject();
        contents.add("orderList", list);
        contents.addProperty("totalPrice", total);
        JsonObject answer = Backend.ok(contents);
        answer.addProperty("totalItem", list.size());
        return answer;
    }

    /** One order line as the order screens read it: the line, its product and shop, and its order's delivery details. */
    private JsonObject lineOut(JsonObject line, JsonObject order) {
        JsonObject out = line.deepCopy();
        out.remove("id");
        out.addProperty("tmpOrderId", integer(line, "id"));
        JsonObject product = byId("products", integer(line, "productId"));
        JsonObject store = byId("stores", integer(line, "storeId"));
        out.addProperty("price", unitPrice(line, product));
        if (text(line, "productName").isEmpty() && product != null) {
            out.addProperty("productName", text(product, "productName"));
            out.addProperty("productPhoto", productPhoto(product));
        }
        if (text(line, "storeName").isEmpty() && store != null) {
            out.addProperty("storeName", text(store, "storeName"));
            out.addProperty("storePhoto", text(store, "poster"));
        }
        if (order != null) {
            for (String key : new String[]{"orderCode", "customerName", "phoneNumber", "address", "payment", "note"}) {
                out.addProperty(key, text(order, key));
            }
        }
        return out;
    }

    private List<JsonObject> storeLines(JsonObject order, int storeId) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject line : where("orderLines", "orderId", integer(order, "id"))) {
            if (integer(line, "storeId") == storeId) {
                lines.add(line);
            }
        }
        return lines;
    }

    private Object nextStatuses(Map<String, String> q) {
        int status = qInt(q, "status");
        List<Integer> next = status == 0 ? null : nextOf(status);
        JsonArray list = new JsonArray();
        for (JsonObject s : all("orderStatuses")) {
            if (next == null || next.contains(integer(s, "value"))) {
                JsonObject item = new JsonObject();
                item.addProperty("value", integer(s, "value"));
                item.addProperty("description", text(s, "description"));
                list.add(item);
            }
        }
        JsonObject contents = new JsonObject();
        contents.add("nextStatus", list);
        return Backend.ok(contents);
    }

    private List<Integer> nextOf(int status) {
        List<Integer> next = new ArrayList<>();
        for (JsonObject s : where("orderStatuses", "value", status)) {
            if (s.has("next") && s.get("next").isJsonArray()) {
                s.getAsJsonArray("next").forEach(e -> next.add(e.getAsInt()));
            }
        }
        return next;
    }

    private String statusName(int status) {
        List<JsonObject> found = where("orderStatuses", "value", status);
        return found.isEmpty() ? String.valueOf(status) : text(found.get(0), "description");
    }

    private Object callLog(Map<String, String> q) {
        JsonArray calls = new JsonArray();
        for (JsonObject call : newestFirst(where("calls", "storeId", qInt(q, "storeId")), "callDate")) {
            JsonObject user = byId("users", integer(call, "userId"));
            JsonObject item = new JsonObject();
            item.addProperty("userName", user != null ? fullName(user) : text(call, "userName"));
            item.addProperty("phoneNumber", user != null && !text(user, "phone").isEmpty() ? text(user, "phone") : text(call, "phoneNumber"));
            item.addProperty("callDate", time(call, "callDate"));
            calls.add(item);
        }
        return page(calls, q);
    }

    // ---- chat

    /** The direct conversation of two users, made when there is none. */
    private JsonObject direct(int userId, int partnerId) {
        for (JsonObject conversation : all("conversations")) {
            Set<Integer> members = members(conversation);
            if (integer(conversation, "group") == 0 && integer(conversation, "storeId") == 0 && members.size() == 2
                    && members.contains(userId) && members.contains(partnerId)) {
                return conversation;
            }
        }
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", b.nextId("conversations"));
        conversation.addProperty("userId", userId);
        conversation.addProperty("toUserId", partnerId);
        conversation.addProperty("storeId", 0);
        conversation.addProperty("group", 0);
        JsonArray members = new JsonArray();
        members.add(userId);
        members.add(partnerId);
        conversation.add("members", members);
        conversation.addProperty("lastMessage", "");
        conversation.addProperty("lastTime", System.currentTimeMillis());
        b.collection("conversations").add(conversation);
        return conversation;
    }

    private Object hideConversation(Map<String, String> q) {
        JsonObject conversation = conversation(q);
        if (conversation == null) {
            return fail(404, "Không tìm thấy cuộc trò chuyện");
        }
        if (!conversation.has("hiddenFor")) {
            conversation.add("hiddenFor", new JsonArray());
        }
        conversation.getAsJsonArray("hiddenFor").add(qInt(q, "userId"));
        return Backend.ok(conversationId(conversation));
    }

    private Object conversationInfo(Map<String, String> q) {
        JsonObject conversation = conversation(q);
        if (conversation == null) {
            return fail(404, "Không tìm thấy cuộc trò chuyện");
        }
        JsonObject out = new JsonObject();
        out.addProperty("conversationId", conversationId(conversation));
        int storeId = integer(conversation, "storeId");
        JsonObject store = byId("stores", storeId);
        out.addProperty("storeId", storeId);
        out.addProperty("storeName", store != null ? text(store, "storeName") : "");
        out.addProperty("storeAvatar", store != null ? text(store, "poster") : "");
        for (String role : new String[]{"userId", "toUserId"}) {
            String prefix = role.equals("userId") ? "user" : "toUser";
            JsonObject user = byId("users", integer(conversation, role));
            out.addProperty(role, integer(conversation, role));
            out.addProperty(prefix + "Name", user != null ? fullName(user) : "");
            out.addProperty(prefix + "Avatar", user != null ? avatar(user) : "");
        }
        if (integer(conversation, "group") == 1) {
            out.addProperty("toUserName", text(conversation, "name"));
        }
        out.addProperty("group", integer(conversation, "group"));
        return Backend.ok(out);
    }

    private Object markRead(Map<String, String> q) {
        JsonObject conversation = conversation(q);
        if (conversation == null) {
            return fail(404, "Không tìm thấy cuộc trò chuyện");
        }
        unread(conversation).addProperty(String.valueOf(qInt(q, "userId")), 0);
        return Backend.ok(conversationId(conversation));
    }

    private Object reportLastMessage(Map<String, String> q) {
        JsonObject conversation = conversation(q);
        if (conversation == null) {
            return fail(404, "Không tìm thấy cuộc trò chuyện");
        }
        String content = q.getOrDefault("content", "").trim();
        if (!content.isEmpty()) {
            long time = System.currentTimeMillis();
            try {
                String given = q.getOrDefault("time", "");
                if (given.matches("\\d+")) {
                    time = Long.parseLong(given);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    time = format.parse(given).getTime();
                }
            } catch (java.text.ParseException e) {
                // no time given: now
            }
            setLastMessage(conversation, content, time);
        }
        return Backend.ok(conversationId(conversation));
    }

    private Object newMessage(JsonObject body) {
        JsonObject conversation = conversation(text(body, "conversationId"));
        if (conversation == null) {
            return fail(404, "Không tìm thấy cuộc trò chuyện");
        }
        int from = integer(body, "fromUserId");
        int sent = 0;
        for (int member : members(conversation)) {
            if (member != from) {
                String key = String.valueOf(member);
                unread(conversation).addProperty(key, integer(unread(conversation), key) + 1);
                sent++;
            }
        }
        conversation.remove("hiddenFor");
        setLastMessage(conversation, text(body, "message"), System.currentTimeMillis());
        return Backend.ok(sent);
    }

    private void setLastMessage(JsonObject conversation, String content, long time) {
        conversation.addProperty("lastMessage", content);
        conversation.addProperty("lastTime", time);
        conversation.addProperty("lastMessageDate", new SimpleDateFormat("HH:mm dd-MM-yyyy").format(new Date(time)));
    }

    private Object conversations(Map<String, String> q) {
        int userId = qInt(q, "userId");
        JsonArray rows = new JsonArray();
        for (JsonObject conversation : newestFirst(all("conversations"), "lastTime")) {
            if (visible(conversation, userId) && !text(conversation, "lastMessage").isEmpty()) {
                rows.add(chatRow(conversation, userId));
            }
        }
        return page(rows, q);
    }

    private Object unreadCount(Map<String, String> q) {
        int userId = qInt(q, "userId");
        int count = 0;
        for (JsonObject conversation : all("conversations")) {
            if (visible(conversation, userId)) {
                count += integer(unread(conversation), String.valueOf(userId));
            }
        }
        return Backend.ok(count);
    }

    private Object friendsAndGroups(Map<String, String> q) {
        int userId = qInt(q, "userId");
        JsonArray rows = new JsonArray();
        for (int friend : friends(userId)) {
            if (byId("users", friend) != null) {
                rows.add(chatRow(direct(userId, friend), userId));
            }
        }
        for (JsonObject conversation : all("conversations")) {
            if (integer(conversation, "group") == 1 && members(conversation).contains(userId)) {
                rows.add(chatRow(conversation, userId));
            }
        }
        return Backend.ok(rows);
    }

    private Object addFriend(Map<String, String> q) {
        int userId = qInt(q, "userId");
        int friendId = qInt(q, "friendId");
        if (userId == friendId || byId("users", userId) == null || byId("users", friendId) == null) {
            return fail(404, "Không tìm thấy người dùng");
        }
        if (!friends(userId).contains(friendId)) {
            JsonObject friendship = new JsonObject();
            friendship.addProperty("userId", userId);
            friendship.addProperty("friendId", friendId);
            b.collection("friends").add(friendship);
        }
        return Backend.ok(conversationId(direct(userId, friendId)));
    }

    private Object findFriends(Map<String, String> q) {
        int userId = qInt(q, "userId");
        Set<Integer> friends = friends(userId);
        JsonArray rows = new JsonArray();
        for (JsonElement element : findUsers(q.getOrDefault("keyword", ""), userId, Integer.MAX_VALUE)) {
            JsonObject user = element.getAsJsonObject();
            int id = integer(user, "id");
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("fullName", text(user, "fullName"));
            row.addProperty("avatar", avatar(user));
            row.addProperty("email", text(user, "email"));
            row.addProperty("isFriend", friends.contains(id));
            if (friends.contains(id)) {
                row.addProperty("conversationId", conversationId(direct(userId, id)));
            }
            rows.add(row);
        }
        return page(rows, q);
    }

    private Object leaveConversation(Map<String, String> q) {
        JsonObject conversation = conversation(q);
        int userId = qInt(q, "userId");
        if (conversation == null || !members(conversation).contains(userId)) {
            return fail(404, "Không tìm thấy cuộc trò chuyện");
        }
        if (integer(conversation, "group") == 1) {
            JsonArray members = new JsonArray();
            for (int member : members(conversation)) {
                if (member != userId) {
                    members.add(member);
                }
            }
            conversation.add("members", members);
        } else {
            Set<Integer> pair = members(conversation);
            removeWhere("friends", f -> pair.contains(integer(f, "userId")) && pair.contains(integer(f, "friendId")));
        }
        return Backend.ok(conversationId(conversation));
    }

    /** One row of a conversation list: the other side's name and picture, the last message, the unread count. */
    private JsonObject chatRow(JsonObject conversation, int viewer) {
        String name;
        String avatar = "";
        JsonObject store = byId("stores", integer(conversation, "storeId"));
        if (integer(conversation, "group") == 1) {
            name = text(conversation, "name");
        } else if (store != null && !owners(integer(store, "id")).contains(viewer)) {
            name = text(store, "storeName");
            avatar = text(store, "poster");
        } else {
            int other = 0;
            for (int member : members(conversation)) {
                if (member != viewer && (other == 0 || member == integer(conversation, "userId"))) {
                    other = member;
                }
            }
            JsonObject user = byId("users", other);
            name = user != null ? fullName(user) : "";
            avatar = user != null ? avatar(user) : "";
        }
        JsonObject row = new JsonObject();
        row.addProperty("conversationId", conversationId(conversation));
        row.addProperty("name", name);
        row.addProperty("avatar", avatar);
        row.addProperty("lastMessage", text(conversation, "lastMessage"));
        row.addProperty("lastMessageDate", text(conversation, "lastMessageDate"));
        row.addProperty("unReadMsg", integer(unread(conversation), String.valueOf(viewer)));
        return row;
    }

    /** The members: the "members" list, else the two users and the shop's owners. */
    private Set<Integer> members(JsonObject conversation) {
        Set<Integer> members = new LinkedHashSet<>();
        if (conversation.has("members") && conversation.get("members").isJsonArray()) {
            conversation.getAsJsonArray("members").forEach(e -> members.add(e.getAsInt()));
            return members;
        }
        for (String key : new String[]{"userId", "toUserId"}) {
            if (integer(conversation, key) > 0) {
                members.add(integer(conversation, key));
            }
        }
        if (integer(conversation, "storeId") > 0) {
            members.addAll(owners(integer(conversation, "storeId")));
        }
        return members;
    }

    private boolean visible(JsonObject conversation, int userId) {
        if (!members(conversation).contains(userId)) {
            return false;
        }
        if (conversation.has("hiddenFor") && conversation.get("hiddenFor").isJsonArray()) {
            for (JsonElement e : conversation.getAsJsonArray("hiddenFor")) {
                if (e.getAsInt() == userId) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JsonObject unread(JsonObject conversation) {
        if (!conversation.has("unread") || !conversation.get("unread").isJsonObject()) {
            conversation.add("unread", new JsonObject());
        }
        return conversation.getAsJsonObject("unread");
    }

    private Set<Integer> friends(int userId) {
        Set<Integer> friends = new LinkedHashSet<>();
        for (JsonObject f : all("friends")) {
            if (integer(f, "userId") == userId) {
                friends.add(integer(f, "friendId"));
            } else if (integer(f, "friendId") == userId) {
                friends.add(integer(f, "userId"));
            }
        }
        return friends;
    }

    private JsonObject conversation(Map<String, String> q) {
        return conversation(q.getOrDefault("conversationId", ""));
    }

    private JsonObject conversation(String id) {
        for (JsonObject conversation : all("conversations")) {
            if (conversationId(conversation).equals(id.trim())) {
                return conversation;
            }
        }
        return null;
    }

    private static String conversationId(JsonObject conversation) {
        return text(conversation, "id");
    }

    // ---- notifications

    private void notify(int userId, String title, String content, int orderId, int storeId, int productId) {
        JsonObject notification = new JsonObject();
        notification.addProperty("id", b.nextId("notifications"));
        notification.addProperty("userId", userId);
        notification.addProperty("title", title);
        notification.addProperty("content", content);
        notification.addProperty("createdDate", new SimpleDateFormat("HH:mm dd-MM-yyyy").format(new Date()));
        notification.addProperty("isRead", false);
        notification.addProperty("orderId", orderId);
        notification.addProperty("storeId", storeId);
        notification.addProperty("productId", productId);
        b.collection("notifications").add(notification);
        JsonObject user = byId("users", userId);
        if (user != null && !text(user, "deviceToken").isEmpty()) {
            Map<String, String> push = new LinkedHashMap<>();
            push.put("title", title);
            push.put("body", content);
            push.put("orderId", orderId > 0 ? "" + orderId : "");
            push.put("storeId", storeId > 0 ? "" + storeId : "");
            push.put("productId", productId > 0 ? "" + productId : "");
            MessagingServer.send(text(user, "deviceToken"), push);
        }
    }

    private Object notifications(Map<String, String> q) {
        List<JsonObject> mine = where("notifications", "userId", qInt(q, "userId"));
        mine.sort(Comparator.comparingInt((JsonObject n) -> integer(n, "id")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject notification : mine) {
            JsonObject out = notification.deepCopy();
            JsonObject store = byId("stores", integer(notification, "storeId"));
            if (text(out, "storeImage").isEmpty() && store != null) {
                out.addProperty("storeImage", text(store, "poster"));
            }
            list.add(out);
        }
        return page(list, q);
    }

    private Object markNotificationRead(JsonObject body) {
        JsonObject notification = byId("notifications", integer(body, "notificationId"));
        if (notification == null || integer(notification, "userId") != integer(body, "userId")) {
            return fail(404, "Không tìm thấy thông báo");
        }
        notification.addProperty("isRead", !body.has("isRead") || body.get("isRead").getAsBoolean());
        return Backend.ok(integer(notification, "id"));
    }

    private Object deleteNotification(Map<String, String> q) {
        int id = qInt(q, "notificationId");
        int userId = qInt(q, "userId");
        return removeWhere("notifications", n -> integer(n, "id") == id && integer(n, "userId") == userId) > 0
                ? Backend.ok("Đã xoá thông báo") : fail(404, "Không tìm thấy thông báo");
    }

    // ---- vouchers

    private Object scanVoucher(Map<String, String> q) {
        String[] scanned = q.getOrDefault("code", "").trim().split(":");
        int storeId = qInt(q, "storeId");
        int userId = scanned.length > 1 ? toInt(scanned[1]) : 0;
        JsonObject voucher = null;
        for (JsonObject v : all("vouchers")) {
            if (text(v, "voucherCode").equalsIgnoreCase(scanned[0])) {
                voucher = v;
            }
        }
        long now = System.currentTimeMillis();
        if (voucher == null) {
            return fail(404, "Mã voucher không hợp lệ");
        }
        if (now < time(voucher, "startDate") || (time(voucher, "endDate") > 0 && now > time(voucher, "endDate"))) {
            return fail(410, "Voucher đã hết hạn");
        }
        List<Integer> stores = ints(voucher, "storeIds");
        if (!stores.isEmpty() && !stores.contains(storeId)) {
            return fail(403, "Voucher không dùng được tại cửa hàng này");
        }
        String voucherId = text(voucher, "id");
        if (userId > 0 && all("voucherUses").stream().anyMatch(u -> text(u, "voucherId").equals(voucherId) && integer(u, "userId") == userId)) {
            return fail(409, "Voucher này đã được dùng");
        }
        JsonObject session = new JsonObject();
        session.addProperty("session", UUID.randomUUID().toString());
        session.addProperty("voucherId", voucherId);
        session.addProperty("userId", userId);
        session.addProperty("storeId", storeId);
        b.collection("voucherSessions").add(session);
        JsonObject contents = new JsonObject();
        contents.addProperty("session", text(session, "session"));
        contents.addProperty("description", text(voucher, "description"));
        contents.addProperty("voucherCode", text(voucher, "voucherCode"));
        contents.addProperty("discountValue", number(voucher, "discountValue"));
        return Backend.ok(contents);
    }

    private Object useVoucher(Map<String, String> q) {
        String session = q.getOrDefault("session", "");
        JsonObject found = null;
        for (JsonObject s : all("voucherSessions")) {
            if (text(s, "session").equals(session)) {
                found = s;
            }
        }
        if (found == null) {
            JsonObject answer = fail(404, "Phiên dùng voucher không hợp lệ");
            answer.addProperty("contents", false);
            return answer;
        }
        removeWhere("voucherSessions", s -> text(s, "session").equals(session));
        String voucherId = text(found, "voucherId");
        int userId = integer(found, "userId");
        if (userId > 0 && all("voucherUses").stream().anyMatch(u -> text(u, "voucherId").equals(voucherId) && integer(u, "userId") == userId)) {
            JsonObject answer = fail(409, "Voucher này đã được dùng");
            answer.addProperty("contents", false);
            return answer;
        }
        JsonObject use = new JsonObject();
        use.addProperty("id", b.nextId("voucherUses"));
        use.addProperty("voucherId", text(found, "voucherId"));
        use.addProperty("userId", integer(found, "userId"));
        use.addProperty("storeId", integer(found, "storeId"));
        use.addProperty("createdDate", System.currentTimeMillis());
        b.collection("voucherUses").add(use);
        return Backend.ok(true);
    }

    private Object voucherPage(Map<String, String> q) {
        JsonObject voucher = null;
        for (JsonObject v : all("vouchers")) {
            if (text(v, "id").equals(q.getOrDefault("name", ""))) {
                voucher = v;
            }
        }
        String html;
        if (voucher == null) {
            html = "<p>Không tìm thấy voucher</p>";
        } else {
            String code = text(voucher, "voucherCode") + (qInt(q, "userId") > 0 ? ":" + qInt(q, "userId") : "");
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            html = "<h2>" + escape(text(voucher, "description")) + "</h2>"
                    + "<p style=\"font-size:32px;border:4px solid #000;padding:16px;text-align:center\">" + escape(code) + "</p>"
                    + "<p>Từ " + format.format(new Date(time(voucher, "startDate"))) + " đến " + format.format(new Date(time(voucher, "endDate"))) + "</p>";
        }
        html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>";
        return new Backend.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object voucherHistory(Map<String, String> q) {
        int storeId = qInt(q, "storeId");
        JsonArray data = new JsonArray();
        for (JsonObject use : newestFirst(all("voucherUses"), "createdDate")) {
            if (storeId != 0 ? integer(use, "storeId") != storeId : integer(use, "userId") != qInt(q, "userId")) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (JsonObject v : all("vouchers")) {
                if (text(v, "id").equals(text(use, "voucherId"))) {
                    item.add("voucher", voucherOut(v));
                }
            }
            JsonObject user = byId("users", integer(use, "userId"));
            JsonObject store = byId("stores", integer(use, "storeId"));
            if (user != null) {
                item.add("user", publicUser(user));
            }
            if (store != null) {
                item.add("store", store.deepCopy());
            }
            item.addProperty("createdDate", time(use, "createdDate"));
            data.add(item);
        }
        JsonObject contents = new JsonObject();
        contents.add("data", slice(data, q));
        JsonObject answer = Backend.ok(contents);
        answer.addProperty("totalItem", data.size());
        return answer;
    }

    /** A voucher with the shops it is valid at. */
    private JsonObject voucherOut(JsonObject voucher) {
        JsonObject out = voucher.deepCopy();
        JsonArray stores = new JsonArray();
        for (int id : ints(voucher, "storeIds")) {
            JsonObject store = byId("stores", id);
            if (store != null) {
                stores.add(store.deepCopy());
            }
        }
        out.add("stores", stores);
        return out;
    }

    // ---- shop management

    private Object addressAndPrice(Map<String, String> q) {
        JsonObject store = byId("stores", qInt(q, "storeId"));
        JsonArray provinces = new JsonArray();
        for (JsonObject province : all("provinces")) {
            JsonObject out = province.deepCopy();
            out.addProperty("isSelected", store != null && text(store, "city").equalsIgnoreCase(text(province, "provinceName")));
            if (out.has("districtList")) {
                for (JsonElement district : out.getAsJsonArray("districtList")) {
                    JsonObject d = district.getAsJsonObject();
                    d.addProperty("isSelected", store != null && text(store, "district").equalsIgnoreCase(text(d, "districtName")));
                }
            }
            provinces.add(out);
        }
        JsonArray prices = new JsonArray();
        for (JsonObject price : all("prices")) {
            JsonObject out = price.deepCopy();
            out.addProperty("isSelected", store != null && text(store, "segment").equals(text(price, "value")));
            prices.add(out);
        }
        JsonObject contents = new JsonObject();
        contents.add("provinces", provinces);
        contents.add("prices", prices);
        return Backend.ok(contents);
    }

    private Object businessInfo(Map<String, String> q) {
        List<JsonObject> details = where("storeDetails", "storeId", qInt(q, "storeId"));
        JsonArray chosen = details.isEmpty() || !details.get(0).has("contents") ? new JsonArray() : details.get(0).getAsJsonArray("contents");
        JsonArray tree = new JsonArray();
        for (JsonObject category : all("businessInfo")) {
            JsonObject cat = category.deepCopy();
            JsonObject chosenCat = child(chosen, "catId", integer(cat, "catId"));
            cat.addProperty("selected", chosenCat != null);
            for (JsonElement s : array(cat, "subCategories")) {
                JsonObject sub = s.getAsJsonObject();
                JsonObject chosenSub = chosenCat == null ? null : child(array(chosenCat, "subCategories"), "subCatId", integer(sub, "subCatId"));
                sub.addProperty("selected", chosenSub != null);
                for (JsonElement i : array(sub, "businessInfo")) {
                    JsonObject info = i.getAsJsonObject();
                    List<String> values = new ArrayList<>();
                    if (chosenSub != null) {
                        for (JsonElement c : array(chosenSub, "businessInfo")) {
                            if (text(c.getAsJsonObject(), "type").equals(text(info, "requestName"))) {
                                for (String v : text(c.getAsJsonObject(), "selectedOptions").split(",")) {
                                    values.add(v.trim());
                                }
                            }
                        }
                    }
                    for (JsonElement o : array(info, "options")) {
                        JsonObject option = o.getAsJsonObject();
                        option.addProperty("selected", values.contains(text(option, "value")));
                        option.addProperty("status", values.contains(text(option, "value")));
                    }
                    info.addProperty("selected", !values.isEmpty());
                }
            }
            tree.add(cat);
        }
        return Backend.ok(tree);
    }

    private Object myStores(JsonObject body) {
        int userId = integer(body, "userId");
        boolean anyStatus = !body.has("status") || body.get("status").isJsonNull() || integer(body, "status") < 0;
        JsonArray results = new JsonArray();
        for (JsonObject store : all("stores")) {
            if (owners(integer(store, "id")).contains(userId) && (anyStatus || integer(store, "status") == integer(body, "status"))) {
                JsonObject result = new JsonObject();
                result.add("store", storeOut(store));
                result.getAsJsonObject("store").addProperty("owned", true);
                results.add(result);
            }
        }
        int size = integer(body, "size") > 0 ? integer(body, "size") : Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, integer(body, "from")); i < results.size() && page.size() < size; i++) {
            page.add(results.get(i));
        }
        JsonObject answer = Backend.ok(page);
        answer.addProperty("totalItem", results.size());
        return answer;
    }

    private Object deleteProduct(Map<String, String> q) {
        int id = qInt(q, "productId");
        if (removeWhere("products", p -> integer(p, "id") == id) == 0) {
            return fail(404, "Không tìm thấy sản phẩm");
        }
        removeWhere("cartLines", line -> integer(line, "productId") == id);
        return Backend.ok("Đã xoá sản phẩm");
    }

    private Object addTag(JsonObject body) {
        int storeId = integer(body, "storeId");
        String tag = text(body, "tag");
        if (byId("stores", storeId) == null || tag.isEmpty()) {
            return fail(400, "Không thêm được thẻ");
        }
        if (where("storeTags", "storeId", storeId).stream().anyMatch(t -> text(t, "tag").equalsIgnoreCase(tag))) {
            return fail(409, "Thẻ đã có");
        }
        JsonObject added = new JsonObject();
        added.addProperty("id", b.nextId("storeTags"));
        added.addProperty("storeId", storeId);
        added.addProperty("tag", tag);
        b.collection("storeTags").add(added);
        return Backend.ok(added);
    }

    private Object rateStore(JsonObject body) {
        JsonObject store = byId("stores", integer(body, "storeId"));
        if (store == null) {
            return fail(404, "Không tìm thấy cửa hàng");
        }
        double sum = 0;
        for (String key : new String[]{"productRating", "sellingAttitudeRating", "costRating", "infaRating"}) {
            store.addProperty(key, number(body, key));
            sum += number(body, key);
        }
        store.addProperty("rating", Math.round(sum / 4 * 10) / 10.0);
        store.addProperty("ratingComment", text(body, "commentRating"));
        return Backend.ok(storeOut(store));
    }

    private Object newProductInfo(JsonObject body) {
        JsonObject store = byId("stores", integer(body, "storeId"));
        if (store == null) {
            return fail(404, "Không tìm thấy cửa hàng");
        }
        store.addProperty("newProductInfo", text(body, "newProductInfo"));
        return Backend.ok(text(store, "newProductInfo"));
    }

    /** Users whose name, email or phone holds the keyword (all for a blank one), without their tokens. */
    private JsonArray findUsers(String keyword, int exceptUserId, int limit) {
        String word = keyword.trim().toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonObject user : all("users")) {
            String name = fullName(user);
            String searchable = (name + " " + text(user, "email") + " " + text(user, "phone")).toLowerCase();
            if (integer(user, "id") != exceptUserId && !name.isEmpty() && searchable.contains(word) && found.size() < limit) {
                found.add(publicUser(user));
            }
        }
        return found;
    }

    private Object saleNotification(JsonObject body) {
        int storeId = integer(body, "storeId");
        JsonObject store = byId("stores", storeId);
        if (store == null || text(body, "content").isEmpty()) {
            return fail(400, "Không gửi được thông báo");
        }
        Set<Integer> owners = owners(storeId);
        int sent = 0;
        for (JsonObject user : all("users")) {
            if (!owners.contains(integer(user, "id"))) {
                notify(integer(user, "id"), "Khuyến mãi: " + text(store, "storeName"),
                        text(body, "content") + (text(body, "saleDate").isEmpty() ? "" : " (" + text(body, "saleDate") + ")"), 0, storeId, 0);
                sent++;
            }
        }
        JsonObject answer = Backend.ok(sent);
        answer.addProperty("totalItem", sent);
        return answer;
    }

    private Object deviceToken(JsonObject body) {
        JsonObject user = byId("users", integer(body, "userId"));
        if (user == null || text(body, "deviceToken").isEmpty()) {
            return fail(404, "Không tìm thấy người dùng");
        }
        user.addProperty("deviceToken", text(body, "deviceToken"));
        return Backend.ok(integer(user, "id"));
    }

    private Object cloneStore(Map<String, String> q) {
        int id = qInt(q, "storeId");
        JsonObject store = byId("stores", id);
        if (store == null) {
            return fail(404, "Không tìm thấy cửa hàng");
        }
        JsonObject copy = store.deepCopy();
        int copyId = b.nextId("stores");
        copy.addProperty("id", copyId);
        copy.addProperty("storeName", text(store, "storeName") + " (bản sao)");
        copy.addProperty("status", 0);
        copy.remove("storeSummary");
        copy.remove("rejectDeleteReason");
        b.collection("stores").add(copy);
        for (int owner : owners(id)) {
            addOwnerRow(copyId, owner, "Chủ cửa hàng");
        }
        for (JsonObject detail : where("storeDetails", "storeId", id)) {
            JsonObject detailCopy = detail.deepCopy();
            detailCopy.addProperty("storeId", copyId);
            b.collection("storeDetails").add(detailCopy);
        }
        return Backend.ok(storeOut(copy));
    }

    private Object approveStore(Map<String, String> q) {
        JsonObject store = byId("stores", qInt(q, "storeId"));
        if (!isAdmin(qInt(q, "adminId"))) {
            return fail(403, "Bạn không có quyền duyệt cửa hàng");
        }
        if (store == null) {
            return fail(404, "Không tìm thấy cửa hàng");
        }
        store.addProperty("status", 1);
        store.remove("rejectDeleteReason");
        return Backend.ok(integer(store, "id"));
    }

    private Object cloneProduct(Map<String, String> q) {
        JsonObject product = byId("products", qInt(q, "productId"));
        if (product == null) {
            return fail(404, "Không tìm thấy sản phẩm");
        }
        JsonObject copy = product.deepCopy();
        copy.addProperty("productName", text(product, "productName") + " (bản sao)");
        return Backend.ok(copy);
    }

    private Object storeOwners(Map<String, String> q) {
        int storeId = qInt(q, "storeId");
        JsonArray list = new JsonArray();
        for (int id : owners(storeId)) {
            JsonObject user = byId("users", id);
            if (user == null) {
                continue;
            }
            JsonObject owner = new JsonObject();
            owner.addProperty("id", id);
            owner.addProperty("fullName", fullName(user));
            for (String key : new String[]{"firstName", "lastName", "phone", "email"}) {
                owner.addProperty(key, text(user, key));
            }
            String role = "Chủ cửa hàng";
            for (JsonObject row : where("storeOwners", "storeId", storeId)) {
                if (integer(row, "userId") == id && !text(row, "storeRole").isEmpty()) {
                    role = text(row, "storeRole");
                }
            }
            owner.addProperty("storeRole", role);
            list.add(owner);
        }
        return Backend.ok(list);
    }

    private Object removeOwner(Map<String, String> q) {
        int storeId = qInt(q, "storeId");
        int ownerId = qInt(q, "ownerId");
        JsonObject store = byId("stores", storeId);
        Set<Integer> owners = owners(storeId);
        if (store == null || !owners.contains(ownerId)) {
            return fail(404, "Không tìm thấy chủ cửa hàng");
        }
        if (owners.size() == 1) {
            return fail(409, "Cửa hàng cần ít nhất một chủ");
        }
        removeWhere("storeOwners", row -> integer(row, "storeId") == storeId && integer(row, "userId") == ownerId);
        if (integer(store, "userId") == ownerId) {
            owners.remove(ownerId);
            store.addProperty("userId", owners.iterator().next());
        }
        return Backend.ok("Đã xoá chủ cửa hàng");
    }

    private Object addOwner(JsonObject body) {
        int storeId = integer(body, "storeId");
        int userId = integer(body, "userId");
        if (byId("stores", storeId) == null || byId("users", userId) == null) {
            return fail(404, "Không tìm thấy người dùng hoặc cửa hàng");
        }
        if (owners(storeId).contains(userId)) {
            return fail(409, "Người dùng đã là chủ cửa hàng này");
        }
        addOwnerRow(storeId, userId, "Quản lý");
        return Backend.ok(userId);
    }

    private Object deleteStore(JsonObject body) {
        int storeId = integer(body, "storeId");
        JsonObject store = byId("stores", storeId);
        if (store == null) {
            return fail(404, "Không tìm thấy cửa hàng");
        }
        removeWhere("stores", s -> integer(s, "id") == storeId);
        JsonObject deleted = store.deepCopy();
        deleted.addProperty("rejectDeleteReason", text(body, "reason"));
        deleted.addProperty("deletedDate", System.currentTimeMillis());
        b.collection("deletedStores").add(deleted);
        return Backend.ok("Đã xoá cửa hàng");
    }

    private Object rejectStores(JsonObject body) {
        if (!isAdmin(integer(body, "adminId"))) {
            return fail(403, "Bạn không có quyền từ chối cửa hàng");
        }
        int rejected = 0;
        for (JsonElement id : array(body, "storeIds")) {
            JsonObject store = byId("stores", toInt(id.getAsString()));
            if (store != null) {
                store.addProperty("status", 2);
                store.addProperty("rejectDeleteReason", text(body, "reason"));
                rejected++;
            }
        }
        return rejected > 0 ? Backend.ok(rejected) : fail(404, "Không tìm thấy cửa hàng");
    }

    private Object saveStore(JsonObject body) {
        int userId = integer(body, "userId");
        if (text(body, "storeName").isEmpty()) {
            return fail(400, "Vui lòng nhập tên cửa hàng");
        }
        JsonObject store;
        if (integer(body, "storeId") > 0) {
            store = byId("stores", integer(body, "storeId"));
            if (store == null) {
                return fail(404, "Không tìm thấy cửa hàng");
            }
            if (!owners(integer(store, "id")).contains(userId) && !isAdmin(userId)) {
                return fail(403, "Bạn không phải chủ cửa hàng này");
            }
        } else {
            store = new JsonObject();
            store.addProperty("id", b.nextId("stores"));
            store.addProperty("status", 0);
            store.addProperty("userId", userId);
            for (String key : new String[]{"like", "dislike", "viewCounter", "followerCounter"}) {
                store.addProperty(key, 0);
            }
            b.collection("stores").add(store);
            addOwnerRow(integer(store, "id"), userId, "Chủ cửa hàng");
        }
        for (String key : STORE_TEXT) {
            store.addProperty(key, text(body, key));
        }
        store.addProperty("hours", text(body, "openTime") + " - " + text(body, "closeTime"));
        store.addProperty("isSale", integer(body, "isSale"));
        store.addProperty("saleValue", number(body, "saleValue"));
        if (!text(body, "rating").isEmpty()) {
            store.addProperty("rating", number(body, "rating"));
        }
        String poster = saveImage(text(body, "poster"), "store-" + integer(store, "id"));
        if (poster != null) {
            store.addProperty("poster", poster);
        }
        String salePhoto = saveImage(text(body, "salePhoto"), "sale-" + integer(store, "id"));
        if (salePhoto != null) {
            store.addProperty("salePhoto", salePhoto);
        }
        return Backend.ok(storeOut(store));
    }

    private Object saveBusinessInfo(JsonObject body) {
        int storeId = integer(body, "storeId");
        JsonObject store = byId("stores", storeId);
        if (store == null) {
            return fail(404, "Không tìm thấy cửa hàng");
        }
        removeWhere("storeDetails", d -> integer(d, "storeId") == storeId);
        JsonObject detail = new JsonObject();
        detail.addProperty("storeId", storeId);
        detail.add("contents", array(body, "contents").deepCopy());
        b.collection("storeDetails").add(detail);
        JsonArray catNames = new JsonArray();
        for (JsonElement cat : array(body, "contents")) {
            catNames.add(text(cat.getAsJsonObject(), "catName"));
        }
        store.add("catNames", catNames);
        return Backend.ok(storeId);
    }

    private Object saveProduct(JsonObject body) {
        JsonObject store = byId("stores", integer(body, "storeId"));
        if (store == null) {
            return fail(404, "Không tìm thấy cửa hàng");
        }
        if (text(body, "productName").isEmpty()) {
            return fail(400, "Vui lòng nhập tên sản phẩm");
        }
        JsonObject product;
        if (integer(body, "id") > 0) {
            product = byId("products", integer(body, "id"));
            if (product == null) {
                return fail(404, "Không tìm thấy sản phẩm");
            }
        } else {
            product = new JsonObject();
            product.addProperty("id", b.nextId("products"));
            for (String key : new String[]{"productLike", "productDislike", "productViewCounter", "productOrderCounter"}) {
                product.addProperty(key, 0);
            }
            product.add("videoList", new JsonArray());
            int position = 0;
            for (JsonObject p : where("products", "storeId", integer(store, "id"))) {
                position = Math.max(position, integer(p, "position"));
            }
            product.addProperty("position", integer(body, "position") > 0 ? integer(body, "position") : position + 1);
            b.collection("products").add(product);
        }
        product.addProperty("storeId", integer(store, "id"));
        product.addProperty("storeName", text(store, "storeName"));
        product.addProperty("storePhoto", text(store, "poster"));
        for (String key : PRODUCT_TEXT) {
            product.addProperty(key, text(body, key));
        }
        for (String key : PRODUCT_NUMBERS) {
            product.addProperty(key, integer(body, key));
        }
        product.addProperty("price", number(body, "price"));
        product.addProperty("saleValue", number(body, "saleValue"));
        product.addProperty("saleOffPrice", number(body, "saleOffPrice"));
        JsonArray photos = new JsonArray();
        int nextPhotoId = 1;
        for (JsonObject p : all("products")) {
            for (JsonElement photo : array(p, "photoList")) {
                if (photo.isJsonObject()) {
                    nextPhotoId = Math.max(nextPhotoId, integer(photo.getAsJsonObject(), "id") + 1);
                }
            }
        }
        for (int oldId : ints(body, "oldPhotoList")) {
            JsonObject kept = null;
            for (JsonObject p : all("products")) {
                for (JsonElement photo : array(p, "photoList")) {
                    if (photo.isJsonObject() && integer(photo.getAsJsonObject(), "id") == oldId) {
                        kept = photo.getAsJsonObject().deepCopy();
                    }
                }
            }
            if (kept != null) {
                photos.add(kept);
            }
        }
        for (JsonElement data : array(body, "photoList")) {
            String path = saveImage(data.getAsString(), "product-" + integer(product, "id"));
            if (path != null) {
                JsonObject photo = new JsonObject();
                photo.addProperty("id", nextPhotoId++);
                photo.addProperty("photoName", path);
                photos.add(photo);
            }
        }
        product.add("photoList", photos);
        return Backend.ok(product);
    }

    private Object productOrder(JsonObject body) {
        int storeId = integer(body, "storeId");
        int position = 1;
        for (int id : ints(body, "productIds")) {
            JsonObject product = byId("products", id);
            if (product != null && integer(product, "storeId") == storeId) {
                product.addProperty("position", position++);
            }
        }
        return Backend.ok(position - 1);
    }

    private Object claimStore(JsonObject body) {
        int storeId = integer(body, "storeId");
        int userId = integer(body, "userId");
        if (byId("stores", storeId) == null || byId("users", userId) == null) {
            return fail(404, "Không tìm thấy cửa hàng hoặc người dùng");
        }
        Set<Integer> owners = owners(storeId);
        if (owners.contains(userId)) {
            return fail(409, "Bạn đã là chủ cửa hàng này");
        }
        JsonObject answer;
        if (owners.isEmpty()) {
            addOwnerRow(storeId, userId, "Chủ cửa hàng");
            byId("stores", storeId).addProperty("userId", userId);
            answer = Backend.ok(true);
            answer.addProperty("message", "Bạn đã trở thành chủ cửa hàng");
        } else {
            removeWhere("ownershipClaims", c -> integer(c, "storeId") == storeId && integer(c, "userId") == userId);
            JsonObject claim = new JsonObject();
            claim.addProperty("storeId", storeId);
            claim.addProperty("userId", userId);
            claim.addProperty("createdDate", System.currentTimeMillis());
            b.collection("ownershipClaims").add(claim);
            answer = Backend.ok(false);
            answer.addProperty("message", "Yêu cầu đã được gửi, chờ xét duyệt");
        }
        return answer;
    }

    /** The shop's owners: its userId and its rows in storeOwners. */
    private Set<Integer> owners(int storeId) {
        Set<Integer> owners = new LinkedHashSet<>();
        JsonObject store = byId("stores", storeId);
        if (store != null && integer(store, "userId") > 0) {
            owners.add(integer(store, "userId"));
        }
        for (JsonObject row : where("storeOwners", "storeId", storeId)) {
            owners.add(integer(row, "userId"));
        }
        return owners;
    }

    private void addOwnerRow(int storeId, int userId, String role) {
        JsonObject row = new JsonObject();
        row.addProperty("storeId", storeId);
        row.addProperty("userId", userId);
        row.addProperty("storeRole", role);
        b.collection("storeOwners").add(row);
    }

    private boolean isAdmin(int userId) {
        JsonObject user = byId("users", userId);
        return user != null && (bool(user, "isSuperUser") || bool(user, "isAdminUser") || "ADMIN".equalsIgnoreCase(text(user, "role")));
    }

    /** A shop with its counts of orders by status, calls and used vouchers. */
    private JsonObject storeOut(JsonObject store) {
        JsonObject out = store.deepCopy();
        int storeId = integer(store, "id");
        JsonObject summary = store.has("storeSummary") && store.get("storeSummary").isJsonObject()
                ? store.getAsJsonObject("storeSummary").deepCopy() : new JsonObject();
        countOrdersCallsAndVouchers(summary, storeId);
        if (!summary.has("totalLikes")) {
            summary.addProperty("totalLikes", integer(store, "like"));
            summary.addProperty("totalDislikes", integer(store, "dislike"));
            summary.addProperty("totalView", integer(store, "viewCounter"));
        }
        out.add("storeSummary", summary);
        return out;
    }

    /**
     * Counts the shop's orders, all and by status, from its order lines (an order has a line of the shop in that status),
     * its calls and its used vouchers.
     */
    void countOrdersCallsAndVouchers(JsonObject summary, int storeId) {
        summary.addProperty("totalCall", where("calls", "storeId", storeId).size());
        summary.addProperty("totalVoucherUsed", where("voucherUses", "storeId", storeId).size());
        String[] byStatus = {"totalOrderOpen", "totalOrderPending", "totalOrderInprogress", "totalOrderShipping",
                "totalOrderClose", "totalOrderCancel", "totalOrderReject"};
        Set<Integer> orders = new LinkedHashSet<>();
        List<Set<Integer>> ordersByStatus = new ArrayList<>();
        for (int i = 0; i < byStatus.length; i++) {
            ordersByStatus.add(new LinkedHashSet<>());
        }
        for (JsonObject line : where("orderLines", "storeId", storeId)) {
            orders.add(integer(line, "orderId"));
            int status = integer(line, "status");
            if (status >= 1 && status <= byStatus.length) {
                ordersByStatus.get(status - 1).add(integer(line, "orderId"));
            }
        }
        summary.addProperty("totalOrder", orders.size());
        for (int i = 0; i < byStatus.length; i++) {
            summary.addProperty(byStatus[i], ordersByStatus.get(i).size());
        }
    }

    // ---- helpers

    private List<JsonObject> all(String collection) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : b.collection(collection)) {
            if (element.isJsonObject()) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }

    /** The items whose numeric key holds the value. */
    private List<JsonObject> where(String collection, String key, int value) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : all(collection)) {
            if (integer(item, key) == value) {
                items.add(item);
            }
        }
        return items;
    }

    private JsonObject byId(String collection, int id) {
        List<JsonObject> found = where(collection, "id", id);
        return id == 0 || found.isEmpty() ? null : found.get(0);
    }

    private int removeWhere(String collection, Predicate<JsonObject> test) {
        int removed = 0;
        for (Iterator<JsonElement> it = b.collection(collection).iterator(); it.hasNext(); ) {
            JsonElement element = it.next();
            if (element.isJsonObject() && test.test(element.getAsJsonObject())) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /** Sorted by the time under key (an empty key: the item's own time), newest first. */
    private static List<JsonObject> newestFirst(List<JsonObject> items, String key) {
        items.sort(Comparator.comparingLong((JsonObject item) -> key.isEmpty() ? time(item) : time(item, key)).reversed());
        return items;
    }

    /** The page of items given by the query's from and size, with the count of all items. */
    private static JsonObject page(JsonArray items, Map<String, String> q) {
        JsonObject answer = Backend.ok(slice(items, q));
        answer.addProperty("totalItem", items.size());
        return answer;
    }

    private static JsonArray slice(JsonArray items, Map<String, String> q) {
        int from = Math.max(0, qInt(q, "from"));
        int size = qInt(q, "size") > 0 ? qInt(q, "size") : Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        for (int i = from; i < items.size() && page.size() < size; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject answer = Backend.error(code, message);
        answer.addProperty("message", message);
        return answer;
    }

    private double unitPrice(JsonObject line, JsonObject product) {
        if (number(line, "price") > 0 || product == null) {
            return number(line, "price");
        }
        return CatalogRoutes.price(product);
    }

    private static String productPhoto(JsonObject product) {
        if (product == null) {
            return "";
        }
        for (JsonElement photo : array(product, "photoList")) {
            return photo.isJsonObject() ? text(photo.getAsJsonObject(), "photoName") : photo.getAsString();
        }
        return text(product, "productPhoto");
    }

    private static String fullName(JsonObject user) {
        String name = text(user, "fullName");
        return name.isEmpty() ? (text(user, "firstName") + " " + text(user, "lastName")).trim() : name;
    }

    private static String avatar(JsonObject user) {
        return text(user, "avatarFaby").isEmpty() ? text(user, "avatar") : text(user, "avatarFaby");
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("token");
        out.remove("deviceToken");
        out.addProperty("fullName", fullName(user));
        return out;
    }

    private String saveImage(String base64, String name) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        String path = "files/" + name + "-" + (b.files.size() + 1) + ".jpg";
        b.files.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject child(JsonArray items, String key, int value) {
        for (JsonElement item : items) {
            if (item.isJsonObject() && integer(item.getAsJsonObject(), key) == value) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<Integer> ints(JsonObject o, String key) {
        List<Integer> values = new ArrayList<>();
        for (JsonElement e : array(o, key)) {
            values.add(toInt(e.getAsString()));
        }
        return values;
    }

    private static String text(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
    }

    private static double number(JsonObject o, String key) {
        try {
            return Double.parseDouble(text(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int integer(JsonObject o, String key) {
        return (int) number(o, key);
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(text(o, key));
    }

    private static long time(JsonObject o, String key) {
        try {
            return (long) Double.parseDouble(text(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The item's time: orderDate, createdDate or time, whichever it has. */
    private static long time(JsonObject o) {
        for (String key : new String[]{"orderDate", "createdDate", "time"}) {
            if (time(o, key) > 0) {
                return time(o, key);
            }
        }
        return 0;
    }

    private static int toInt(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int qInt(Map<String, String> q, String key) {
        return toInt(q.getOrDefault(key, ""));
    }
}
