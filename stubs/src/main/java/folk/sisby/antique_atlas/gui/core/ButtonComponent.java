// Stand-in for Antique Atlas's ButtonComponent, not the real mod: a part that a click on it sends
// to onClick.
package folk.sisby.antique_atlas.gui.core;

public class ButtonComponent extends Component {
    protected ButtonComponent(net.minecraft.network.chat.Component title) {
        super(title);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        onClick();
        return true;
    }

    /** A plain button does nothing more when clicked. */
    protected void onClick() {
    }
}
