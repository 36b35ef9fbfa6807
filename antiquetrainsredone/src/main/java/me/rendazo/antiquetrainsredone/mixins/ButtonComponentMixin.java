/*
 * Hooks the start of every ButtonComponent click. Only the instance stored in SHOW_TRACKS_BUTTON
 * flips the shared showTracks flag and relabels itself, using reflective BookmarkButton setters.
 * Because the hook is at HEAD, the original click handling still runs afterwards.
 */
package me.rendazo.antiquetrainsredone.mixins;

import folk.sisby.antique_atlas.gui.BookmarkButton;
import folk.sisby.antique_atlas.gui.core.ButtonComponent;

import java.lang.reflect.Method;

import me.rendazo.antiquetrainsredone.AntiqueAtlasOverlay;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ButtonComponent.class)
public abstract class ButtonComponentMixin {
    @Inject(method = "onClick", at = @At("HEAD"))
    void onClick(CallbackInfo ci) {
        // Toggles track display when the track button is clicked
        if(this == AntiqueAtlasOverlay.SHOW_TRACKS_BUTTON) {
            AntiqueAtlasOverlay.showTracks = !AntiqueAtlasOverlay.showTracks;
            // The flag has already been flipped, so the new label names the next action.
            if (AntiqueAtlasOverlay.showTracks) {
                setValues(this, Component.translatable("gui.antiquetrains.hideTracks"), AntiqueAtlasOverlay.ICON_HIDE_TRACKS);
            } else {
                setValues(this, Component.translatable("gui.antiquetrains.showTracks"), AntiqueAtlasOverlay.ICON_SHOW_TRACKS);
            }
        }
    }

    @Unique
    private static void setValues(Object button, Component text, ResourceLocation texture) {
        try {
            Method setIconTexture = BookmarkButton.class.getDeclaredMethod("setIconTexture", ResourceLocation.class);
            setIconTexture.setAccessible(true);
            setIconTexture.invoke(button, texture);

            Method setTitle = BookmarkButton.class.getDeclaredMethod("setTitle", Component.class);
            setTitle.setAccessible(true);
            setTitle.invoke(button, text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
