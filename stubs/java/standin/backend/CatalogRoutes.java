// Stand-in for the app's REST backend routes that browse categories, shops and products and keep a user's likes, favourites, comments, reports, calls and cart lines.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CatalogRoutes {

    /** Dates of sales, as the app parses them. */
    private static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ss";
    /** Frames in a product's 360° zip. */
    private static final int FRAMES = 12;

    private final Backend backend;

    public CatalogRoutes(Backend backend) {
        this.backend = backend;
    }

    /** Adds the catalog routes to the backend's routes, and the placeholder files its data names. */
    public void register(Map<String, Backend.Route> routes) {
        // 224: all categories (main ones, their sub-categories and theirs), by position.
        routes.put("224", (query, body) -> categories());
        // 227: approved shops by category, keyword or group, filtered, sorted and paged.
        routes.put("227", (query, body) -> searchStores(body, true));
        // 228: admin search of shops of any status by name.
        routes.put("228", (query, body) -> searchStores(body, false));
        // 229: shops on sale in a category (0: all), paged (size 0: all).
        routes.put("229", (query, body) -> hotSales(num(query, "categoryId"), num(query, "from"), num(query, "size")));
        // 230: a shop's detail, counting the view (and the sale click from the hot sales).
        routes.put("230", (query, body) -> storeDetail(num(query, "storeId"), "HotSales".equals(query.get("callFromScreen"))));
        // 234: a shop's comments with their replies, paged.
        routes.put("234", (query, body) -> feedbacks("storeId", num(query, "storeId"), num(query, "from"), num(query, "size")));
        // 235: a product's comments with their replies, paged.
        routes.put("235", (query, body) -> feedbacks("productId", num(query, "productId"), num(query, "from"), num(query, "size")));
        // 236: a user likes, dislikes or favourites a shop (or takes it back).
        routes.put("236", (query, body) -> react("storeReactions", "storeId", num(query, "storeId"), num(query, "userId"), body));
        // 237: a user likes or dislikes a product (or takes it back).
        routes.put("237", (query, body) -> react("productReactions", "productId", intOf(body, "productId"), intOf(body, "userId"), body));
        // 238: a shop's products, by position.
        routes.put("238", (query, body) -> storeProducts(num(query, "storeId")));
        // 241: posts a comment with a rating, or a reply, on a shop or a product.
        routes.put("241", (query, body) -> postFeedback(body));
        // 243: a user's like, dislike and favourite of a shop, and its counts.
        routes.put("243", (query, body) -> storeStatus(num(query, "storeId"), num(query, "userId")));
        // 244: a user's like and dislike of a product.
        routes.put("244", (query, body) -> productStatus(intOf(body, "productId"), intOf(body, "userId")));
        // 246: the most searched keywords.
        routes.put("246", (query, body) -> suggestions());
        // 247: the filters (sub-categories first) and sort options of a category.
        routes.put("247", (query, body) -> filters(num(query, "categoryId")));
        // 248: a user's favourite shops, paged.
        routes.put("248", (query, body) -> favouriteStores(body));
        // 270: the conversation of a user with a shop, made on first use; answers its id.
        routes.put("270", (query, body) -> conversation(num(query, "userId"), num(query, "storeId"), num(query, "group")));
        // 277: the user ids of a shop's owners.
        routes.put("277", (query, body) -> Backend.ok(ownerIds(num(query, "storeId"))));
        // 280: a user reports a shop.
        routes.put("280", (query, body) -> report(body));
        // 286: clothes-mixing videos, paged.
        routes.put("286", (query, body) -> paged(list(backend.collection("clothesMixing")), num(query, "from"), num(query, "size")));
        // 287: best sellers of each sub-category of a main category (or of a sub-category itself, its children's included), paged.
        routes.put("287", (query, body) -> bestSellers(num(query, "categoryId"), num(query, "from"), num(query, "size")));
        // 288: a product's detail, counting the view.
        routes.put("288", (query, body) -> productDetail(num(query, "productId")));
        // 289: records a user's call to a shop.
        routes.put("289", (query, body) -> recordCall(body));
        // 290: puts a product with a note in a user's cart (cart lines: collection "cartLines").
        routes.put("290", (query, body) -> addToCart(body));
        // 302: the 360° zip of a product's frames.
        routes.put("302", (query, body) -> zip360(query.get("file")));
        // 304: products of approved shops by category, keyword or group, filtered, sorted and paged.
        routes.put("304", (query, body) -> searchProducts(body));
        // 307: the vouchers that run now, paged.
        routes.put("307", (query, body) -> vouchers(num(query, "from"), num(query, "size")));
        // The app's update config (system property faby.configUrl points here).
        routes.put("config.json", (query, body) -> backend.data.get("appConfig"));
        addPlaceholders(backend.data);
    }

    // ---- categories

    private Object categories() {
        List<JsonObject> categories = list(backend.collection("categories"));
        categories.sort(Comparator.comparingInt((JsonObject c) -> depth(intOf(c, "id"))).thenComparingInt(c -> intOf(c, "position")));
        return Backend.ok(categories);
    }

    private int depth(int categoryId) {
        int depth = 0;
        for (JsonObject category = backend.find("categories", "id", "" + categoryId); category != null && depth < 10; depth++) {
            category = backend.find("categories", "id", "" + intOf(category, "parentId"));
        }
        return depth;
    }

    /** Whether the category is the wanted one or lies under it. */
    private boolean inCategory(int categoryId, int wanted) {
        for (int depth = 0; categoryId != 0 && depth < 10; depth++) {
            if (categoryId == wanted) {
                return true;
            }
            JsonObject category = backend.find("categories", "id", "" + categoryId);
            categoryId = category == null ? 0 : intOf(category, "parentId");
        }
        return false;
    }

    private List<JsonObject> children(int categoryId) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject category : list(backend.collection("categories"))) {
            if (intOf(category, "parentId") == categoryId && category.get("isDisplayed").getAsBoolean()) {
                children.add(category);
            }
        }
        children.sort(Comparator.comparingInt(c -> intOf(c, "position")));
        return children;
    }

    private boolean storeInCategories(JsonObject store, List<Integer> wanted) {
        for (JsonElement id : array(store, "catIds")) {
            for (int category : wanted) {
                if (inCategory(id.getAsInt(), category)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- shops

    private Object searchStores(JsonObject body, boolean approvedOnly) {
        double lat = dbl(body, "lat");
        double lng = dbl(body, "lng");
        String sort = Backend.text(body, "sortType");
        boolean located = lat != 0 || lng != 0;
        if (approvedOnly && !located && ("distance".equals(sort) || intOf(body, "distance") > 0)) {
            return Backend.error(1001, "Cần vị trí của bạn");
        }
        List<Integer> categories = ints(body, "catIds");
        String keyword = Backend.text(body, "keyword");
        if (approvedOnly && intOf(body, "from") == 0) {
            countKeyword(keyword);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject store : list(backend.collection("stores"))) {
            if (approvedOnly ? intOf(store, "status") == 1 && storeMatches(store, body, categories, keyword, lat, lng)
                    : plain(Backend.text(store, "storeName")).contains(plain(keyword))) {
                found.add(store);
            }
        }
        found.sort(storeOrder(sort, lat, lng));
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject store : page(found, intOf(body, "from"), sizeOf(body))) {
            JsonObject content = new JsonObject();
            content.add("store", storeView(store, lat, lng));
            if (!approvedOnly) {
                content.getAsJsonObject("store").add("storeSummary", summary(store));
            }
            JsonArray sortValues = new JsonArray();
            sortValues.add(located ? distance(store, lat, lng) : 0);
            content.add("sort", sortValues);
            contents.add(content);
        }
        return withTotal(Backend.ok(contents), found.size());
    }

    private boolean storeMatches(JsonObject store, JsonObject body, List<Integer> categories, String keyword, double lat, double lng) {
        if (!categories.isEmpty() && !storeInCategories(store, categories)) {
            return false;
        }
        if (!keyword.isEmpty() && !storeText(store).contains(plain(keyword))) {
            return false;
        }
        if (intOf(body, "groupId") > 0 && (intOf(store, "groupId") != intOf(body, "groupId")
                || body.has("isSale") && body.get("isSale").getAsBoolean() && !onSale(store))) {
            return false;
        }
        if (dbl(store, "rating") < intOf(body, "rating")) {
            return false;
        }
        if (intOf(body, "saleOff") > 0 && (!onSale(store) || dbl(store, "saleValue") < intOf(body, "saleOff"))) {
            return false;
        }
        return intOf(body, "distance") <= 0 || distance(store, lat, lng) <= intOf(body, "distance");
    }

    private String storeText(JsonObject store) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"storeName", "address", "district", "city", "description"}) {
            text.append(Backend.text(store, key)).append(' ');
        }
        for (JsonElement name : catNames(store)) {
            text.append(name.getAsString()).append(' ');
        }
        for (JsonElement name : array(store, "brandNames")) {
            text.append(name.getAsString()).append(' ');
        }
        return plain(text.toString());
    }

    private Comparator<JsonObject> storeOrder(String sort, double lat, double lng) {
        switch (sort) {
            case "distance":
                return Comparator.comparingDouble(store -> distance(store, lat, lng));
            case "rating":
                return Comparator.comparingDouble((JsonObject store) -> dbl(store, "rating")).reversed();
            case "like":
                return Comparator.comparingInt((JsonObject store) -> intOf(store, "like")).reversed();
            case "newest":
                return Comparator.comparingInt((JsonObject store) -> intOf(store, "id")).reversed();
            default:
                return Comparator.comparingInt(store -> intOf(store, "id"));
        }
    }

    /** The shop as the app reads it: with category names, owned flag, remaining sale time and distance. */
    private JsonObject storeView(JsonObject store, double lat, double lng) {
        JsonObject view = store.deepCopy();
        view.add("catNames", catNames(store));
        view.addProperty("owned", !ownerIds(intOf(store, "id")).isEmpty());
        if (onSale(store)) {
            view.addProperty("saleOffRemainTime", remainingTime(store));
        }
        if ((lat != 0 || lng != 0) && distance(store, lat, lng) < Double.MAX_VALUE) {
            view.addProperty("distance", String.format(Locale.US, "%.1f km", distance(store, lat, lng)));
        }
        return view;
    }

    private JsonArray catNames(JsonObject store) {
        JsonArray names = new JsonArray();
        for (JsonElement id : array(store, "catIds")) {
            JsonObject category = backend.find("categories", "id", id.getAsString());
            if (category != null) {
                names.add(Backend.text(category, "categoryName"));
            }
        }
        return names;
    }

    private boolean onSale(JsonObject store) {
        return intOf(store, "isSale") == 1 && time(Backend.text(store, "saleEndDate")) > System.currentTimeMillis();
    }

    private String remainingTime(JsonObject item) {
        long left = time(Backend.text(item, "saleEndDate")) - System.currentTimeMillis();
        long days = left / 86_400_000L;
        return days > 0 ? "Còn " + days + " ngày" : "Còn " + Math.max(1, left / 3_600_000L) + " giờ";
    }

    /** Kilometres from the given place to the shop; very far when the shop has no place. */
    private static double distance(JsonObject store, double lat, double lng) {
        if (Backend.text(store, "latitude").isEmpty() || Backend.text(store, "longitude").isEmpty()) {
            return Double.MAX_VALUE;
        }
        double storeLat = Math.toRadians(dbl(store, "latitude"));
        double storeLng = Math.toRadians(dbl(store, "longitude"));
        double dLat = storeLat - Math.toRadians(lat);
        double dLng = storeLng - Math.toRadians(lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(storeLat) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private Object hotSales(int categoryId, int from, int size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject store : list(backend.collection("stores"))) {
            if (intOf(store, "status") == 1 && onSale(store) && (categoryId == 0 || storeInCategories(store, List.of(categoryId)))) {
                found.add(store);
            }
        }
        found.sort(Comparator.comparingDouble((JsonObject store) -> dbl(store, "saleValue")).reversed());
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject store : size > 0 ? page(found, from, size) : found) {
            store.addProperty("saleViewCounter", intOf(store, "saleViewCounter") + 1);
            JsonObject sale = new JsonObject();
            sale.addProperty("storeId", intOf(store, "id"));
            sale.addProperty("storeName", Backend.text(store, "storeName"));
            sale.addProperty("storeAddress", Backend.text(store, "address") + ", " + Backend.text(store, "district"));
            sale.addProperty("storePoster", Backend.text(store, "poster"));
            sale.addProperty("storeRating", dbl(store, "rating"));
            sale.addProperty("groupId", intOf(store, "groupId"));
            sale.addProperty("salePhoto", Backend.text(store, "salePhoto"));
            sale.addProperty("saleValue", dbl(store, "saleValue"));
            sale.addProperty("saleType", 1);
            sale.addProperty("content", Backend.text(store, "saleContent"));
            sale.addProperty("saleStartDate", Backend.text(store, "saleStartDate"));
            sale.addProperty("saleEndDate", Backend.text(store, "saleEndDate"));
            sale.addProperty("saleRemainingTime", remainingTime(store));
            contents.add(sale);
        }
        return withTotal(Backend.ok(contents), found.size());
    }

    private Object storeDetail(int storeId, boolean fromHotSales) {
        JsonObject store = backend.find("stores", "id", "" + storeId);
        if (store == null) {
            return Backend.error(404, "Không tìm thấy cửa hàng");
        }
        store.addProperty("viewCounter", intOf(store, "viewCounter") + 1);
        if (fromHotSales) {
            store.addProperty("saleClickCounter", intOf(store, "saleClickCounter") + 1);
        }
        JsonObject view = storeView(store, 0, 0);
        view.add("storeSummary", summary(store));
        JsonObject contents = new JsonObject();
        contents.addProperty("proDisplayType", Backend.text(store, "proDisplayType"));
        contents.add("store", view);
        return Backend.ok(contents);
    }

    /** The shop's counts: views, likes, comments, sale views and clicks, calls, orders by status, used vouchers. */
    private JsonObject summary(JsonObject store) {
        String id = "" + intOf(store, "id");
        JsonObject summary = new JsonObject();
        summary.addProperty("totalView", intOf(store, "viewCounter"));
        summary.addProperty("totalLikes", intOf(store, "like"));
        summary.addProperty("totalDislikes", intOf(store, "dislike"));
        summary.addProperty("totalComment", count("feedbacks", "storeId", id));
        summary.addProperty("saleViewCounter", intOf(store, "saleViewCounter"));
        summary.addProperty("saleClickCounter", intOf(store, "saleClickCounter"));
        backend.shops.countOrdersCallsAndVouchers(summary, intOf(store, "id"));
        return summary;
    }

    private Object storeStatus(int storeId, int userId) {
        JsonObject store = backend.find("stores", "id", "" + storeId);
        if (store == null) {
            return Backend.error(404, "Không tìm thấy cửa hàng");
        }
        JsonObject reaction = reaction("storeReactions", "storeId", storeId, userId, false);
        JsonObject check = new JsonObject();
        check.addProperty("likeStore", flag(reaction, "like"));
        check.addProperty("dislikeStore", flag(reaction, "dislike"));
        check.addProperty("favorite", flag(reaction, "favorite"));
        JsonObject counts = new JsonObject();
        counts.addProperty("likeCounter", intOf(store, "like"));
        counts.addProperty("dislikeCounter", intOf(store, "dislike"));
        JsonObject contents = new JsonObject();
        contents.add("Check", check);
        contents.add("Count", counts);
        return Backend.ok(contents);
    }

    private Object favouriteStores(JsonObject body) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject reaction : list(backend.collection("storeReactions"))) {
            JsonObject store = backend.find("stores", "id", Backend.text(reaction, "storeId"));
            if (intOf(reaction, "userId") == intOf(body, "userId") && flag(reaction, "favorite") && store != null) {
                found.add(store);
            }
        }
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject store : page(found, intOf(body, "from"), sizeOf(body))) {
            JsonObject content = new JsonObject();
            content.add("store", storeView(store, dbl(body, "lat"), dbl(body, "lng")));
            contents.add(content);
        }
        return withTotal(Backend.ok(contents), found.size());
    }

    private List<Integer> ownerIds(int storeId) {
        List<Integer> owners = new ArrayList<>();
        for (JsonObject owner : list(backend.collection("storeOwners"))) {
            if (intOf(owner, "storeId") == storeId) {
                owners.add(intOf(owner, "userId"));
            }
        }
        return owners;
    }

    private Object conversation(int userId, int storeId, int group) {
        JsonObject store = backend.find("stores", "id", "" + storeId);
        if (store == null || backend.find("users", "id", "" + userId) == null) {
            return Backend.error(404, "Không tìm thấy cửa hàng hoặc người dùng");
        }
        for (JsonObject conversation : list(backend.collection("conversations"))) {
            if (intOf(conversation, "userId") == userId && intOf(conversation, "storeId") == storeId && intOf(conversation, "group") == group) {
                return Backend.ok(Backend.text(conversation, "id"));
            }
        }
        List<Integer> owners = ownerIds(storeId);
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", backend.nextId("conversations"));
        conversation.addProperty("storeId", storeId);
        conversation.addProperty("userId", userId);
        conversation.addProperty("toUserId", owners.isEmpty() ? intOf(store, "userId") : owners.get(0));
        conversation.addProperty("group", group);
        conversation.addProperty("createdDate", System.currentTimeMillis());
        backend.collection("conversations").add(conversation);
        return Backend.ok(Backend.text(conversation, "id"));
    }

    private Object report(JsonObject body) {
        if (backend.find("stores", "id", Backend.text(body, "storeId")) == null || Backend.text(body, "content").isEmpty()) {
            return Backend.error(400, "Thiếu cửa hàng hoặc nội dung báo cáo");
        }
        JsonObject report = new JsonObject();
        report.addProperty("id", backend.nextId("reports"));
        report.addProperty("storeId", intOf(body, "storeId"));
        report.addProperty("reportBy", intOf(body, "reportBy"));
        report.addProperty("content", Backend.text(body, "content"));
        report.addProperty("createdDate", System.currentTimeMillis());
        backend.collection("reports").add(report);
        return Backend.ok(report);
    }

    private Object recordCall(JsonObject body) {
        if (backend.find("stores", "id", Backend.text(body, "storeId")) == null) {
            return Backend.error(404, "Không tìm thấy cửa hàng");
        }
        JsonObject call = new JsonObject();
        call.addProperty("id", backend.nextId("calls"));
        call.addProperty("storeId", intOf(body, "storeId"));
        call.addProperty("userId", intOf(body, "userId"));
        call.addProperty("phoneNumber", Backend.text(body, "phoneNumber"));
        call.addProperty("callDate", System.currentTimeMillis());
        backend.collection("calls").add(call);
        return Backend.ok(call);
    }

    // ---- likes, favourites and comments

    /** The user's reaction to the shop or product; made (all off) when asked to. */
    private JsonObject reaction(String collection, String key, int id, int userId, boolean create) {
        for (JsonObject reaction : list(backend.collection(collection))) {
            if (intOf(reaction, key) == id && intOf(reaction, "userId") == userId) {
                return reaction;
            }
        }
        JsonObject reaction = new JsonObject();
        reaction.addProperty("userId", userId);
        reaction.addProperty(key, id);
        if (create) {
            backend.collection(collection).add(reaction);
        }
        return reaction;
    }

    /** Sets like, dislike or favourite as the body says; a like takes back a dislike and the other way round. Keeps the counts. */
    private Object react(String collection, String key, int id, int userId, JsonObject body) {
        boolean store = "storeId".equals(key);
        JsonObject target = backend.find(store ? "stores" : "products", "id", "" + id);
        if (target == null || backend.find("users", "id", "" + userId) == null) {
            return Backend.error(404, "Không tìm thấy người dùng hoặc mục được chọn");
        }
        JsonObject reaction = reaction(collection, key, id, userId, true);
        String likeCount = store ? "like" : "productLike";
        String dislikeCount = store ? "dislike" : "productDislike";
        if (body.has("like")) {
            boolean like = body.get("like").getAsBoolean();
            set(reaction, "like", like, target, likeCount);
            if (like) {
                set(reaction, "dislike", false, target, dislikeCount);
            }
        } else if (body.has("dislike")) {
            boolean dislike = body.get("dislike").getAsBoolean();
            set(reaction, "dislike", dislike, target, dislikeCount);
            if (dislike) {
                set(reaction, "like", false, target, likeCount);
            }
        } else if (store && body.has("favorite")) {
            set(reaction, "favorite", body.get("favorite").getAsBoolean(), target, "followerCounter");
        } else {
            return Backend.error(400, "Thiếu like, dislike hoặc favorite");
        }
        JsonObject answer = Backend.ok(reaction);
        answer.addProperty("message", "OK");
        return answer;
    }

    private static void set(JsonObject reaction, String flag, boolean value, JsonObject target, String counter) {
        if (flag(reaction, flag) != value) {
            target.addProperty(counter, Math.max(0, intOf(target, counter) + (value ? 1 : -1)));
        }
        reaction.addProperty(flag, value);
    }

    private Object productStatus(int productId, int userId) {
        JsonObject reaction = reaction("productReactions", "productId", productId, userId, false);
        JsonObject contents = new JsonObject();
        contents.addProperty("likeProduct", flag(reaction, "like"));
        contents.addProperty("dislikeProduct", flag(reaction, "dislike"));
        return Backend.ok(contents);
    }

    /** Top-level comments on the shop or product, newest first, each with its replies, oldest first. */
    private Object feedbacks(String key, int id, int from, int size) {
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject feedback : list(backend.collection("feedbacks"))) {
            if (intOf(feedback, key) == id && intOf(feedback, "parentId") == 0) {
                top.add(feedback);
            }
        }
        top.sort(Comparator.comparingLong((JsonObject feedback) -> feedback.get("createdDate").getAsLong()).reversed());
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject feedback : page(top, from, size)) {
            JsonObject view = feedbackView(feedback);
            JsonArray replies = new JsonArray();
            for (JsonObject reply : list(backend.collection("feedbacks"))) {
                if (intOf(reply, "parentId") == intOf(feedback, "id")) {
                    replies.add(feedbackView(reply));
                }
            }
            view.add("childComment", replies);
            view.addProperty("totalChildComment", replies.size());
            contents.add(view);
        }
        return withTotal(Backend.ok(contents), top.size());
    }

    private JsonObject feedbackView(JsonObject feedback) {
        JsonObject view = feedback.deepCopy();
        JsonObject user = backend.find("users", "id", Backend.text(feedback, "userId"));
        if (user != null) {
            view.addProperty("username", (Backend.text(user, "firstName") + " " + Backend.text(user, "lastName")).trim());
            String avatar = Backend.text(user, "avatarFaby").isEmpty() ? Backend.text(user, "avatar") : Backend.text(user, "avatarFaby");
            if (!avatar.isEmpty()) {
                view.addProperty("avatar", avatar);
            }
        }
        view.addProperty("owner", ownerIds(storeOf(feedback)).contains(intOf(feedback, "userId")));
        return view;
    }

    private int storeOf(JsonObject feedback) {
        JsonObject product = backend.find("products", "id", Backend.text(feedback, "productId"));
        return product != null ? intOf(product, "storeId") : intOf(feedback, "storeId");
    }

    private Object postFeedback(JsonObject body) {
        JsonObject parent = backend.find("feedbacks", "id", Backend.text(body, "parentId"));
        int storeId = parent != null ? intOf(parent, "storeId") : intOf(body, "storeId");
        int productId = parent != null ? intOf(parent, "productId") : intOf(body, "productId");
        if (backend.find("users", "id", Backend.text(body, "userId")) == null || Backend.text(body, "content").isEmpty()
                || intOf(body, "parentId") > 0 && parent == null
                || backend.find("stores", "id", "" + storeId) == null && backend.find("products", "id", "" + productId) == null) {
            return Backend.error(400, "Thiếu người dùng, nội dung hoặc nơi bình luận");
        }
        long now = System.currentTimeMillis();
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", backend.nextId("feedbacks"));
        feedback.addProperty("storeId", storeId);
        feedback.addProperty("productId", productId);
        feedback.addProperty("userId", intOf(body, "userId"));
        feedback.addProperty("parentId", parent == null ? 0 : intOf(parent, "id"));
        feedback.addProperty("content", Backend.text(body, "content"));
        feedback.addProperty("rate", parent == null ? dbl(body, "rate") : 0);
        feedback.addProperty("createdDate", now);
        feedback.addProperty("modifiedDate", now);
        backend.collection("feedbacks").add(feedback);
        JsonObject store = backend.find("stores", "id", "" + storeId);
        if (store != null && productId == 0) {
            store.addProperty("rating", averageRate(storeId));
        }
        return Backend.ok(feedbackView(feedback));
    }

    /** Mean of the ratings given in a shop's top-level comments, to one decimal. */
    private double averageRate(int storeId) {
        double sum = 0;
        int rated = 0;
        for (JsonObject feedback : list(backend.collection("feedbacks"))) {
            if (intOf(feedback, "storeId") == storeId && intOf(feedback, "productId") == 0 && dbl(feedback, "rate") > 0) {
                sum += dbl(feedback, "rate");
                rated++;
            }
        }
        return rated == 0 ? 0 : Math.round(sum / rated * 10) / 10.0;
    }

    // ---- products

    private Object storeProducts(int storeId) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : list(backend.collection("products"))) {
            if (intOf(product, "storeId") == storeId) {
                products.add(productView(product));
            }
        }
        products.sort(Comparator.comparingInt((JsonObject product) -> intOf(product, "position")).thenComparingInt(product -> intOf(product, "id")));
        return withTotal(Backend.ok(products), products.size());
    }

    private Object productDetail(int productId) {
        JsonObject product = backend.find("products", "id", "" + productId);
        if (product == null) {
            return Backend.error(404, "Không tìm thấy sản phẩm");
        }
        product.addProperty("productViewCounter", intOf(product, "productViewCounter") + 1);
        return Backend.ok(productView(product));
    }

    /** The product as the app reads it: with its shop's name and photo and the price after the sale. */
    private JsonObject productView(JsonObject product) {
        JsonObject view = product.deepCopy();
        JsonObject store = backend.find("stores", "id", Backend.text(product, "storeId"));
        if (store != null) {
            view.addProperty("storeName", Backend.text(store, "storeName"));
            view.addProperty("storePhoto", Backend.text(store, "poster"));
        }
        view.addProperty("saleOffPrice", price(product));
        return view;
    }

    /** The price after a running sale, rounded to the thousand đồng. */
    static double price(JsonObject product) {
        boolean sale = intOf(product, "isSale") == 1 && dbl(product, "saleValue") > 0
                && time(Backend.text(product, "saleEndDate")) > System.currentTimeMillis();
        return sale ? Math.round(dbl(product, "price") * (100 - dbl(product, "saleValue")) / 100 / 1000) * 1000.0 : dbl(product, "price");
    }

    /** The product as the best-seller and search lists read it. */
    private JsonObject productItem(JsonObject product) {
        JsonObject view = productView(product);
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "storeId", "productName", "storeName", "storePhoto", "saleStartDate", "saleEndDate", "price",
                "isSale", "saleValue", "productLike", "productDislike", "saleOffPrice"}) {
            if (view.has(key)) {
                item.add(key, view.get(key));
            }
        }
        item.add("productId", view.get("id"));
        JsonArray photos = view.getAsJsonArray("photoList");
        if (photos != null && photos.size() > 0) {
            item.addProperty("productPhoto", Backend.text(photos.get(0).getAsJsonObject(), "photoName"));
        }
        return item;
    }

    private List<JsonObject> approvedProducts() {
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : list(backend.collection("products"))) {
            JsonObject store = backend.find("stores", "id", Backend.text(product, "storeId"));
            if (store != null && intOf(store, "status") == 1) {
                products.add(product);
            }
        }
        return products;
    }

    private boolean productInCategory(JsonObject product, int categoryId) {
        return inCategory(intOf(product, "subCatId"), categoryId) || intOf(product, "categoryId") == categoryId;
    }

    private Object bestSellers(int categoryId, int from, int size) {
        JsonObject category = backend.find("categories", "id", "" + categoryId);
        if (category == null) {
            return Backend.error(404, "Không tìm thấy danh mục");
        }
        List<JsonObject> groups = intOf(category, "parentId") == 0 ? children(categoryId) : new ArrayList<>();
        if (groups.isEmpty()) {
            groups.add(category);
        }
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject group : groups) {
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject product : approvedProducts()) {
                if (productInCategory(product, intOf(group, "id"))) {
                    products.add(product);
                }
            }
            if (products.isEmpty()) {
                continue;
            }
            products.sort(Comparator.comparingInt((JsonObject product) -> intOf(product, "productOrderCounter")).reversed());
            JsonArray items = new JsonArray();
            for (JsonObject product : page(products, from, size)) {
                items.add(productItem(product));
            }
            JsonObject container = new JsonObject();
            container.addProperty("categoryId", intOf(group, "id"));
            container.addProperty("categoryName", Backend.text(group, "categoryName"));
            container.add("bestProductList", items);
            contents.add(container);
        }
        return Backend.ok(contents);
    }

    private Object searchProducts(JsonObject body) {
        double lat = dbl(body, "lat");
        double lng = dbl(body, "lng");
        List<Integer> categories = ints(body, "catIds");
        String keyword = plain(Backend.text(body, "keyword"));
        countKeyword(Backend.text(body, "keyword"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : approvedProducts()) {
            JsonObject store = backend.find("stores", "id", Backend.text(product, "storeId"));
            boolean inCategories = categories.isEmpty() || categories.stream().anyMatch(category -> productInCategory(product, category));
            String text = plain(Backend.text(product, "productName") + " " + Backend.text(product, "description") + " " + Backend.text(store, "storeName"));
            boolean inGroup = intOf(body, "groupId") == 0 || intOf(store, "groupId") == intOf(body, "groupId");
            boolean onSale = price(product) < dbl(product, "price") && dbl(product, "saleValue") >= intOf(body, "saleOff");
            boolean near = intOf(body, "distance") <= 0 || (lat != 0 || lng != 0) && distance(store, lat, lng) <= intOf(body, "distance");
            if (inCategories && text.contains(keyword) && inGroup && (intOf(body, "saleOff") <= 0 || onSale)
                    && dbl(store, "rating") >= intOf(body, "rating") && near) {
                found.add(product);
            }
        }
        String sort = Backend.text(body, "sortType");
        Comparator<JsonObject> order;
        if ("distance".equals(sort) && (lat != 0 || lng != 0)) {
            order = Comparator.comparingDouble(product -> distance(backend.find("stores", "id", Backend.text(product, "storeId")), lat, lng));
        } else if ("like".equals(sort)) {
            order = Comparator.comparingInt((JsonObject product) -> intOf(product, "productLike")).reversed();
        } else if ("newest".equals(sort)) {
            order = Comparator.comparingInt((JsonObject product) -> intOf(product, "id")).reversed();
        } else {
            order = Comparator.comparingInt((JsonObject product) -> intOf(product, "productOrderCounter")).reversed();
        }
        found.sort(order);
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject product : page(found, intOf(body, "from"), sizeOf(body))) {
            JsonObject content = new JsonObject();
            content.add("product", productItem(product));
            contents.add(content);
        }
        return withTotal(Backend.ok(contents), found.size());
    }

    private Object addToCart(JsonObject body) {
        JsonObject product = backend.find("products", "id", Backend.text(body, "productId"));
        if (intOf(body, "userId") == 0 || backend.find("users", "id", Backend.text(body, "userId")) == null) {
            return withMessage(Backend.error(401, "Bạn cần đăng nhập trước khi đặt hàng"));
        }
        if (product == null) {
            return withMessage(Backend.error(404, "Không tìm thấy sản phẩm"));
        }
        int quantity = Math.max(1, intOf(body, "quantity"));
        for (JsonObject line : list(backend.collection("cartLines"))) {
            if (intOf(line, "userId") == intOf(body, "userId") && intOf(line, "productId") == intOf(product, "id")) {
                line.addProperty("quantity", intOf(line, "quantity") + quantity);
                if (!Backend.text(body, "note").isEmpty()) {
                    line.addProperty("note", Backend.text(body, "note"));
                }
                return Backend.ok(line);
            }
        }
        JsonObject line = new JsonObject();
        line.addProperty("id", backend.nextId("cartLines"));
        line.addProperty("userId", intOf(body, "userId"));
        line.addProperty("productId", intOf(product, "id"));
        line.addProperty("storeId", intOf(product, "storeId"));
        line.addProperty("quantity", quantity);
        line.addProperty("note", Backend.text(body, "note"));
        line.addProperty("price", price(product));
        backend.collection("cartLines").add(line);
        return Backend.ok(line);
    }

    /** Zip of the product's 360° frames, drawn as the product's colour turning. */
    private Object zip360(String fileName) {
        JsonObject owner = null;
        for (JsonObject product : list(backend.collection("products"))) {
            if (product.has("fileZip") && Backend.text(product.getAsJsonObject("fileZip"), "fileName").equals(fileName)) {
                owner = product;
            }
        }
        if (owner == null) {
            return Backend.error(404, "Không tìm thấy tệp 360");
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int frame = 0; frame < FRAMES; frame++) {
                out.putNextEntry(new ZipEntry(String.format("frame_%02d.png", frame)));
                out.write(image(Backend.text(owner, "productName"), frame));
                out.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Backend.Raw("application/zip", zip.toByteArray());
    }

    // ---- suggestions, filters, vouchers

    private Object suggestions() {
        List<JsonObject> keywords = list(backend.collection("searchKeywords"));
        keywords.sort(Comparator.comparingInt((JsonObject keyword) -> intOf(keyword, "count")).reversed());
        return keywords.subList(0, Math.min(10, keywords.size()));
    }

    /** Counts a searched keyword, so that frequent ones come first in the suggestions. */
    private void countKeyword(String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        for (JsonObject known : list(backend.collection("searchKeywords"))) {
            if (plain(Backend.text(known, "keyword")).equals(plain(keyword))) {
                known.addProperty("count", intOf(known, "count") + 1);
                return;
            }
        }
        JsonObject known = new JsonObject();
        known.addProperty("keyword", keyword.toLowerCase(Locale.ROOT));
        known.addProperty("displayName", keyword);
        known.addProperty("count", 1);
        backend.collection("searchKeywords").add(known);
    }

    private Object filters(int categoryId) {
        if (backend.find("categories", "id", "" + categoryId) == null) {
            return Backend.error(404, "Không tìm thấy danh mục");
        }
        JsonObject contents = backend.data.getAsJsonObject("filterOptions").deepCopy();
        List<JsonObject> children = children(categoryId);
        if (!children.isEmpty()) {
            JsonArray options = new JsonArray();
            for (JsonObject child : children) {
                JsonObject option = new JsonObject();
                option.addProperty("name", Backend.text(child, "categoryName"));
                option.addProperty("value", intOf(child, "id"));
                options.add(option);
            }
            JsonObject type = new JsonObject();
            type.addProperty("requestName", "catIds");
            type.addProperty("title", "Danh mục");
            type.add("options", options);
            JsonArray infos = new JsonArray();
            infos.add(type);
            infos.addAll(contents.getAsJsonArray("filterInfos"));
            contents.add("filterInfos", infos);
        }
        return Backend.ok(contents);
    }

    private Object vouchers(int from, int size) {
        long now = System.currentTimeMillis();
        List<JsonObject> running = new ArrayList<>();
        for (JsonObject voucher : list(backend.collection("vouchers"))) {
            if (voucher.get("startDate").getAsLong() <= now && now <= voucher.get("endDate").getAsLong()) {
                running.add(voucher);
            }
        }
        running.sort(Comparator.comparingLong(voucher -> voucher.get("endDate").getAsLong()));
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject voucher : page(running, from, size)) {
            JsonObject view = voucher.deepCopy();
            JsonArray stores = new JsonArray();
            for (JsonElement id : voucher.getAsJsonArray("storeIds")) {
                JsonObject store = backend.find("stores", "id", id.getAsString());
                if (store != null) {
                    stores.add(storeView(store, 0, 0));
                }
            }
            view.add("stores", stores);
            contents.add(view);
        }
        return withTotal(Backend.ok(contents), running.size());
    }

    // ---- placeholder files

    /** A solid image for each "img/..." name in the data, and a playable-length-zero video for each product video under /301/. */
    private void addPlaceholders(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if ("videoName".equals(entry.getKey())) {
                    String name = entry.getValue().getAsString();
                    String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.parseLong(name.split("_")[0])));
                    backend.files.put("301/" + day + "/" + name, emptyVideo());
                }
                addPlaceholders(entry.getValue());
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                addPlaceholders(item);
            }
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith("img/")) {
            backend.files.put(element.getAsString(), image(element.getAsString(), -1));
        }
    }

    /** A 96×96 PNG in a colour taken from the name; a frame (0..) adds a bar that moves round with it. */
    private static byte[] image(String name, int frame) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        graphics.fillRect(0, 0, 96, 96);
        if (frame >= 0) {
            graphics.setColor(Color.DARK_GRAY);
            graphics.fillRect(frame * 96 / FRAMES, 0, 96 / FRAMES, 96);
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** An MP4 with a file type box and a movie header of length zero. */
    private static byte[] emptyVideo() {
        ByteBuffer video = ByteBuffer.allocate(24 + 116);
        video.putInt(24).put("ftypisom".getBytes()).putInt(0).put("isommp41".getBytes());
        video.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        video.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        video.putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
        video.put(new byte[24]).putInt(1);
        return video.array();
    }

    // ---- helpers

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : array) {
            items.add(element.getAsJsonObject());
        }
        return items;
    }

    private static <T> List<T> page(List<T> items, int from, int size) {
        int start = Math.min(Math.max(0, from), items.size());
        return items.subList(start, Math.min(items.size(), start + Math.max(0, size)));
    }

    private static Object paged(List<JsonObject> items, int from, int size) {
        return withTotal(Backend.ok(page(items, from, size)), items.size());
    }

    private static JsonObject withTotal(JsonObject answer, int total) {
        answer.addProperty("totalItem", total);
        return answer;
    }

    private static JsonObject withMessage(JsonObject error) {
        error.add("message", error.get("errorMessage"));
        return error;
    }

    private static int sizeOf(JsonObject body) {
        return body.has("size") ? intOf(body, "size") : 40;
    }

    private static int num(Map<String, String> query, String key) {
        try {
            return Integer.parseInt(query.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int intOf(JsonObject object, String key) {
        return (int) dbl(object, key);
    }

    static double dbl(JsonObject object, String key) {
        String value = object == null ? "" : Backend.text(object, key);
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static List<Integer> ints(JsonObject body, String key) {
        List<Integer> values = new ArrayList<>();
        if (body.has(key) && body.get(key).isJsonArray()) {
            for (JsonElement value : body.getAsJsonArray(key)) {
                values.add(value.getAsInt());
            }
        }
        return values;
    }

    private int count(String collection, String key, String value) {
        int count = 0;
        for (JsonObject item : list(backend.collection(collection))) {
            count += Backend.text(item, key).equals(value) ? 1 : 0;
        }
        return count;
    }

    /** Milliseconds of a sale date; 0 when there is none. */
    private static long time(String date) {
        try {
            return date.isEmpty() ? 0 : new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Lower case without Vietnamese marks, so that "Váy" and "vay" match. */
    private static String plain(String text) {
        String bare = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return bare.replace('đ', 'd');
    }
}
