package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;

/**
 * UI für die Detail-Ansicht eines Makros
 */
public interface MakroDetailUI extends BaseUI {
    /**
     * Setzt das Macro {@link Macro} Objekt
     * @param macro
     *            Objekt
     */
    void setMakro(Macro macro);
    
    /**
     * Nachricht, wenn das MakroObjekt nicht mehr gefunden wurde
     */
    void setUnknownMakro();
    
    /**
     * Macro wurde ausgeführt
     */
    void doMacroFinished(MacroResult macroResult);
    
    /**
     * zeigt eine Liste von bereits Angemeldeten Usern
     * @param macroResult
     */
    void showLoggedInUsers(MacroResult macroResult);
}
