// Stand-in for Firebase Realtime Database queries: orderByChild, endAt and limitToLast over a node's children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private String orderBy;
    private boolean hasEnd;
    private Object end;
    private int limit;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = String.join("/", FirebaseDatabase.segments(path));
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.hasEnd = hasEnd;
        q.end = end;
        q.limit = limit;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = child;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.hasEnd = true;
        q.end = value;
        return q;
    }

    public Query limitToLast(int count) {
        Query q = copy();
        // Zero or less means no limit here, where Firebase throws IllegalArgumentException for a
        // limit that is not positive.
        q.limit = count;
        return q;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener));
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(key(), view());
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(path, listener);
    }

    String key() {
        String[] keys = FirebaseDatabase.segments(path);
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    /** The node at path, with this query's order, end and limit applied to its children. */
    @SuppressWarnings("unchecked")
    Object view() {
        Object node = db.get(path);
        if (!(node instanceof Map) || (orderBy == null && !hasEnd && limit == 0)) return node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(entries, (a, b) -> {
            int c = FirebaseDatabase.compare(orderValue(a), orderValue(b));
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            if (!hasEnd || FirebaseDatabase.compare(orderValue(e), end) <= 0) result.put(e.getKey(), e.getValue());
        }
        if (limit > 0) {
            List<String> keys = new ArrayList<>(result.keySet());
            for (String k : keys.subList(0, Math.max(0, keys.size() - limit))) result.remove(k);
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> e) {
        // Keys compare as strings here, so "10" sorts before "9"; Firebase puts integer keys first
        // in numeric order.
        if (orderBy == null) return e.getKey();
        return e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
    }

    /** Tells a registered listener what changed since it was last told (everything, the first time). */
    @SuppressWarnings("unchecked")
    void deliver(final FirebaseDatabase.Registration r, boolean initial) {
        Object now = view();
        if (r.listener instanceof ValueEventListener) {
            if (initial || !Objects.equals(now, r.last)) {
                final DataSnapshot snapshot = new DataSnapshot(key(), now);
                FirebaseDatabase.post(() -> {
                    if (r.active) ((ValueEventListener) r.listener).onDataChange(snapshot);
                });
            }
            r.last = now;
            return;
        }
        // onChildMoved is never called here, where Firebase calls it when a child's place in the
        // order changes.
        final ChildEventListener listener = (ChildEventListener) r.listener;
        Map<String, Object> before = initial || r.last == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) r.last;
        Map<String, Object> after = now instanceof Map ? (Map<String, Object>) now : new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                final DataSnapshot gone = new DataSnapshot(e.getKey(), e.getValue());
                FirebaseDatabase.post(() -> {
                    if (r.active) listener.onChildRemoved(gone);
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            final DataSnapshot child = new DataSnapshot(e.getKey(), e.getValue());
            final String previousKey = previous;
            if (!before.containsKey(e.getKey())) {
                FirebaseDatabase.post(() -> {
                    if (r.active) listener.onChildAdded(child, previousKey);
                });
            } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                FirebaseDatabase.post(() -> {
                    if (r.active) listener.onChildChanged(child, previousKey);
                });
            }
            previous = e.getKey();
        }
        r.last = after;
    }
}
