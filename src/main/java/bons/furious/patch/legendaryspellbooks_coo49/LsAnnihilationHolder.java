package bons.furious.patch.legendaryspellbooks_coo49;

/**
 * Holds the annihilation bonus memo on the entity; the value is kept as an Object.
 */
public interface LsAnnihilationHolder {
    Object bons$legendaryspellbooksCoo49Memo();

    void bons$legendaryspellbooksCoo49Memo(Object memo);
}
