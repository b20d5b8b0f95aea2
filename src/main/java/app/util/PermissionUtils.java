package app.util;

/**
 * The permission check of CommonMethodsV2 under the name the chat screens use.
 */
public class PermissionUtils extends CommonMethodsV2 {
}
