// Stand-in for NeoForge ICapabilityProvider: gives a capability of an object (a block entity) for a context (a side).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
