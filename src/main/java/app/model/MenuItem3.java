package app.model;

/**
 * One entry of a menu (main menus, settings, survey menu): its id, caption, icon and what it
 * opens. Each screen fills the fields it uses.
 */
public class MenuItem3 {
    public int id, itemId, menuId, menuType, actionCode, type, typeId;
    public int icon, iconRes, iconResId, iconResource, imageId, imageName;
    public String title, caption, name, information;
    // Survey entries: the survey, its type and the date it runs from.
    public int surveyId, surveyType;
    public String surveyFrom;
}
