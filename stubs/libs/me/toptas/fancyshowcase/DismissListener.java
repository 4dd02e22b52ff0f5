/* Stand-in for FancyShowCaseView's DismissListener (not served by any registry here): written from
 * the app's callers. */
package me.toptas.fancyshowcase;

/** Told when a showcase goes away. id is the showcase's id, null for those built without one. */
public interface DismissListener {

    /** The user tapped the showcase away. */
    void onDismiss(String id);

    /** The showcase was not shown. This stand-in always shows, so it never calls this. */
    void onSkipped(String id);
}
