// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** Implemented by Entity and Level. Values live in attachments(); a class may override it with its own map. */
public interface AttachmentTarget {
    /**
     * Targets are matched by equals, so equal targets share values, unlike Fabric's per-object
     * storage.
     */
    Map<Object, Map<AttachmentType<?>, Object>> STORE = Collections.synchronizedMap(new WeakHashMap<>());

    default Map<AttachmentType<?>, Object> attachments() {
        return STORE.computeIfAbsent(this, k -> new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) attachments().get(type);
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A fallback) {
        A value = getAttached(type);
        return value == null ? fallback : value;
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null && type.initializer() != null) setAttached(type, value = type.initializer().get());
        return value;
    }

    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments().remove(type) : attachments().put(type, value));
    }

    @SuppressWarnings("unchecked")
    default <A> A removeAttached(AttachmentType<A> type) {
        return (A) attachments().remove(type);
    }
}
