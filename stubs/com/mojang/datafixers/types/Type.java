// Stand-in for DataFixerUpper Type: only the parameter type of BlockEntityType.Builder.build (always null here).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
