/*
 * Gives each staff-casting creature one charge sound that follows it while it casts. A client
 * end-of-tick hook first drops sounds that have stopped. It then starts a sound for any rendered
 * casting creature not yet tracked, keyed by entity id. Each sound moves to the staff position
 * every tick and stops itself once its creature dies, is removed or stops casting.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.DuelCreature;
import dev.calrinia.tcg.entity.StaffMagicCaster;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class DarkMagicianChargeSound extends AbstractTickableSoundInstance {
	private static final Map<Integer, DarkMagicianChargeSound> ACTIVE = new HashMap<>();
	private final DuelCreature mage;
	private final StaffMagicCaster caster;

	private DarkMagicianChargeSound(final DuelCreature mage, final StaffMagicCaster caster) {
		super(caster.chargeSound(), SoundSource.NEUTRAL, mage.getRandom());
		this.mage = mage;
		this.caster = caster;
		volume = .8f;
		// Running tick here places the sound at the staff, or stops it, before the sound manager
		// first plays it.
		tick();
	}

	@Override
	public void tick() {
		if (mage.isRemoved() || !mage.isAlive() || !caster.casting()) {
			stop();
			return;
		}
		final Vec3 origin = caster.staffPosition();
		x = origin.x;
		y = origin.y;
		z = origin.z;
	}

	static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Pruning runs before the scan, so a creature that casts again after its old sound
			// stopped gets a new one in the same tick. Sounds whose creature belongs to another
			// level, or to none, are also stopped.
			ACTIVE.values().removeIf(s -> {
				if (client.level != s.mage.level() || !s.caster.casting() || s.mage.isRemoved())
					s.stop();
				return s.isStopped();
			});
			if (client.level == null)
				return;
			for (final Entity entity : client.level.entitiesForRendering()) {
				if (!(entity instanceof DuelCreature mage) || !(entity instanceof StaffMagicCaster caster))
					continue;
				// The id check ensures each creature has at most one charge sound playing.
				if (caster.casting() && !ACTIVE.containsKey(mage.getId())) {
					final DarkMagicianChargeSound sound = new DarkMagicianChargeSound(mage, caster);
					ACTIVE.put(mage.getId(), sound);
					client.getSoundManager().play(sound);
				}
			}
		});
	}
}
