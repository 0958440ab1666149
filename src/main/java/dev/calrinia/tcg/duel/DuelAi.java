package dev.calrinia.tcg.duel;

/** Drives the computer-controlled seat of a duel. */
public final class DuelAi {
    private DuelAi() {
    }

    /** Executes actions, up to a fixed step limit, while seat one is active and the duel is not over. */
    public static void takeTurn(DuelGame game) {
        // Capped at 160 steps so that a planner which never ends the turn cannot loop forever.
        for (int steps = 0; steps < 160 && !game.over() && game.active() == 1; steps++) takeStep(game);
    }

    /** Executes a single planned action. */
    public static void takeStep(DuelGame game) {
        DuelPlanner.step(game);
    }
}
