package brilato.lpr.gui.icons;

/**
 * Contributión de iconos externa.
 *
 */
public class Icons {
  /**
   * Fields stay null until assigned elsewhere; this class sets no defaults.
   */
  public String dice;
  public String modify_preferences;
}
