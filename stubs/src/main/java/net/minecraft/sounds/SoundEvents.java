// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * The events are created but never registered, unlike the host's.
 */
public final class SoundEvents {
    public static final SoundEvent VILLAGER_WORK_LIBRARIAN = of("entity.villager.work_librarian");
    public static final SoundEvent VILLAGER_YES = of("entity.villager.yes");
    public static final SoundEvent SWEET_BERRY_BUSH_PICK_BERRIES = of("block.sweet_berry_bush.pick_berries");
    public static final SoundEvent HOE_TILL = of("item.hoe.till");
    public static final Holder<SoundEvent> GENERIC_EAT = Holder.direct(of("entity.generic.eat"));

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }

    private SoundEvents() {
    }
}
