// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

public interface AttachmentSyncPredicate {
    static AttachmentSyncPredicate targetOnly() {
        return new AttachmentSyncPredicate() {
        };
    }
}
