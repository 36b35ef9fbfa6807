/*
 * Draws the train-track overlay while the atlas screen renders, and exposes the screen's book size
 * and map scale through AtlasScreenAccessor. addTrackButtonChild builds a bookmark button through
 * reflection, with a label and icon that match the current AntiqueAtlasOverlay.showTracks flag. It
 * adds the button as a child of the screen and offsets it. The button is then stored in
 * AntiqueAtlasOverlay.SHOW_TRACKS_BUTTON so that ButtonComponentMixin can recognise it when
 * clicked.
 */
package me.rendazo.antiquetrainsredone.mixins;

import folk.sisby.antique_atlas.gui.AtlasScreen;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.rendazo.antiquetrainsredone.AntiqueAtlasOverlay;
import me.rendazo.antiquetrainsredone.AtlasScreenAccessor;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AtlasScreen.class)
public abstract class AtlasScreenMixin implements ComponentMixin, AtlasScreenAccessor {
    /**
     * With an INVOKE target, the hook runs just before render calls SurveyorClient.getFriends.
     * Listing both method names lets the injection match the render method under either name.
     */
    @Inject(method = {"method_25394", "render"}, at = @At(value = "INVOKE", target = "Lfolk/sisby/surveyor/client/SurveyorClient;getFriends()Ljava/util/Map;"))
    void render(GuiGraphics context, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The cast is needed because this is typed as the mixin class at compile time but is the
        // AtlasScreen instance at runtime.
        AntiqueAtlasOverlay.render(context, AtlasScreen.class.cast(this));
    }

    @Override
    @Accessor
    public abstract int getBookHeight();

    @Override
    @Accessor
    public abstract int getBookWidth();

    @Shadow
    protected abstract double getPixelsPerBlock();

    @Override
    public double getPixelsPerBlockTrain() {
        return this.getPixelsPerBlock();
    }

    @Override
    public void addTrackButtonChild() {
        try {
            // The bookmark button and addChild are reached through reflection
            Class<?> bookmarkButtonClass = Class.forName("folk.sisby.antique_atlas.gui.BookmarkButton");
            Constructor<?> constructor = bookmarkButtonClass.getDeclaredConstructor(Component.class, ResourceLocation.class, DyeColor.class, DyeColor.class, int.class, int.class, boolean.class);
            constructor.setAccessible(true);
            Component text;
            ResourceLocation texture;
            // The label and icon describe the action a click will take: while tracks are shown,
            // the button offers to hide them.
            if(AntiqueAtlasOverlay.showTracks) {
                text = Component.translatable("gui.antiquetrains.hideTracks");
                texture = AntiqueAtlasOverlay.ICON_HIDE_TRACKS;
            } else {
                text = Component.translatable("gui.antiquetrains.showTracks");
                texture = AntiqueAtlasOverlay.ICON_SHOW_TRACKS;
            }

            // The second colour is passed as null; the constructor's two ints are 16 and 16.
            Object buttonObject = constructor.newInstance(
                text,
                texture,
                DyeColor.GRAY, null, 16, 16, false
            );

            Class<?> componentClass = Class.forName("folk.sisby.antique_atlas.gui.core.Component");
            // addChild is looked up on the gui Component base class, where it is declared, and is
            // invoked with the screen as receiver.
            Method addChild = componentClass.getDeclaredMethod("addChild", componentClass);
            addChild.setAccessible(true);
            addChild.invoke(this, buttonObject);

            Method offsetGuiCoords = bookmarkButtonClass.getMethod("offsetGuiCoords", int.class, int.class);
            offsetGuiCoords.setAccessible(true);
            // The button is placed at (bookWidth − 10, 90); for example, a book width of 310 gives
            // an x offset of 300.
            offsetGuiCoords.invoke(buttonObject, this.getBookWidth() - 10, 90);

            // ButtonComponentMixin compares clicked buttons against this exact reference.
            AntiqueAtlasOverlay.SHOW_TRACKS_BUTTON = buttonObject;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            // Any reflection failure, such as a renamed class or changed signature, surfaces as an
            // unchecked exception instead of silently leaving out the button.
            throw new RuntimeException(e);
        }
    }
}
