/*
 * Maps a symbol name to a measuring effect built with the stored display and scale settings. Each
 * getEffect call returns a new instance; the two cone names choose a 60- or 90-degree opening, and
 * any unrecognised name returns null.
 */
package com.galrovex.gmscreen;

public class EffectSymbol implements Symbol {

  private final String symbolName;
  private final int pixelsPerUnit;
  private final int unitsPerInch;
  private final PlayerDisplay playerDisplay;
  private final String unitLabel;

  public EffectSymbol(final PlayerDisplay playerDisplay, final String symbolName, final int pixelsPerUnit, final int unitsPerInch, final String unitLabel) {
    this.playerDisplay = playerDisplay;
    this.symbolName = symbolName;
    this.pixelsPerUnit = pixelsPerUnit;
    this.unitsPerInch = unitsPerInch;
    this.unitLabel = unitLabel;
  }

  public Effect getEffect() {
    // Constant-first equals means a null symbolName matches nothing and falls through to null.
    if ("EFFECT_ConeEffect60".equals(symbolName)) {
      return new ConeEffect(playerDisplay, pixelsPerUnit, unitsPerInch, 60, unitLabel);
    } else if ("EFFECT_ConeEffect90".equals(symbolName)) {
      return new ConeEffect(playerDisplay, pixelsPerUnit, unitsPerInch, 90, unitLabel);
    } else if ("EFFECT_Movement".equals(symbolName)) {
      return new MeasureEffect(playerDisplay, pixelsPerUnit, unitsPerInch, unitLabel);
    } else if ("EFFECT_Circle".equals(symbolName)) {
      return new CircleEffect(playerDisplay, pixelsPerUnit, unitsPerInch, unitLabel);
    }
    return null;
  }
}
