// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public sealed interface InteractionResult {
    Success SUCCESS = new Success(null);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    default boolean consumesAction() {
        return false;
    }

    /** heldItem: the stack that replaces the held one, or null. */
    record Success(ItemStack heldItem) implements InteractionResult {
        public Success heldItemTransformedTo(ItemStack stack) {
            return new Success(stack);
        }

        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }
}
