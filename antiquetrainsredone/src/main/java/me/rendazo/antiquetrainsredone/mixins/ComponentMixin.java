/*
 * Accessor interface exposing the guiX and guiY fields of the atlas gui Component.
 */
package me.rendazo.antiquetrainsredone.mixins;

import folk.sisby.antique_atlas.gui.core.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Component.class)
public interface ComponentMixin {
    @Accessor
    int getGuiX();

    @Accessor
    int getGuiY();
}
