package bons.furious.patch.legendaryspellbooks_coo49;

/**
 * The version counter and changed-flag of an attribute instance.
 */
public interface LsAttributeVersionDuck {
    int bons$legendaryspellbooksCoo49Version();

    boolean bons$legendaryspellbooksCoo49Dirty();
}
