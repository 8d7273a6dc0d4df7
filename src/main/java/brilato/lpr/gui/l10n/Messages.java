/*
 * Holds one public text field per interface label or message, with no methods or logic of its own;
 * every field starts as null until other code assigns it, so readers must allow for that.
 */
package brilato.lpr.gui.l10n;

/**
 * Traducción externa.
 *
 */
public class Messages {
  public String            button_apply;
  public String            button_ok;
  public String            button_cancel;
  public String            button_restore;
  public String            command_executed;
  public String            aggregate_lpr_function;
  public String            complete_lpr_function;
  public String            random_lpr_function;
  public String            font;
  public String            font_lpr;
  public String            configure_lpr;
  public String            configure_lpr_description;
  public String            preferences_x_clear_fail;
  public String            preferences_x_flush_fail;
}
