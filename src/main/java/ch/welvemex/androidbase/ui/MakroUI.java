package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Verbindung zwischen der GUI von den Makros und den Controller
 */
public interface MakroUI extends BaseUI {
    /**
     * Zeigt die Liste von möglichen Macros an
     * @param macros
     *            Liste von {@link Macro} Objekte
     */
    void setMakroItems(List<Macro> macros);
    
    /**
     * Setzt Gruppen Definition
     * @param activeGroups
     *            Liste von Gruppen
     */
    void setActiveGroupsDefinition(ArrayList<ActiveGroup> activeGroups);
    
    /**
     * Wird gerufen, wenn sich die aktiven Gruppen geändert haben
     * @param activeGroups
     * 	  Liste von Gruppen
     */
    void activeGroupsChanged(ArrayList<ActiveGroup> activeGroups);
    
    /**
     * Macro wurde durchgeführt
     * @param result
     *            Result aus Macrodefinition
     * @param macro
     *            original Macro
     */
    void doMacroFinished(MacroResult result, Macro macro);
    
    /**
     * Liste der Macros hat Aenderung
     * @param macros
     *            neue Macroliste
     */
    void macrosChanged(List<Macro> macros);
}
