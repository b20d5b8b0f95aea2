package app.model;

/**
 * One entry of a menu: its id, the action it starts, the text and the icons for the enabled
 * and disabled state.
 */
public class MenuItem2 {
    public int id, itemId, action;
    public String title, label, text;
    public int icon, iconRes, disabledIconRes;
    public boolean enabled = true;
}
