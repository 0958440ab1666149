/*
 * Shared base for screens driven by a DuelPackets.Ui snapshot. It centres a content column,
 * provides a 20-pixel button helper and sends requests stamped with the snapshot's token and
 * revision. Subclasses replace data when new snapshots arrive and build on init and heading.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.network.DuelPackets;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class TableScreen extends Screen {
    protected DuelPackets.Ui data;
    protected int left;
    protected int innerWidth;

    TableScreen(String title, DuelPackets.Ui data) {
        super(Component.literal(title));
        this.data = data;
    }

    @Override
    protected void init() {
        // The content column is at most 680 pixels wide, keeps at least 12 pixels of margin on
        // each side, and is centred.
        innerWidth = Math.min(680, width - 24);
        left = (width - innerWidth) / 2;
    }

    protected AlbumButton button(int x, int y, int w, String title, Runnable action) {
        return addRenderableWidget(new AlbumButton(x, y, w, 20, Component.literal(title), ignored -> action.run()));
    }

    protected void send(int operation, int index) {
        // Only operation and index vary; the remaining fields are always sent as zeros, empty text
        // and an empty list.
        ClientPlayNetworking.send(new DuelPackets.Request(data.token(), data.revision(), operation,
                index, 0, 0, "", List.of()));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fillGradient(0, 0, width, height, 0xFA0C111C, 0xFA22172D);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    protected void heading(GuiGraphicsExtractor g) {
        g.text(font, title, left, 9, CardRenderer.GOLD, false);
    }
}
