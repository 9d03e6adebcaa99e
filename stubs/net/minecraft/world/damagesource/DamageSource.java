// Stand-in for Minecraft DamageSource: the cause passed to LivingEntity.hurt.
package net.minecraft.world.damagesource;

public class DamageSource {
}
