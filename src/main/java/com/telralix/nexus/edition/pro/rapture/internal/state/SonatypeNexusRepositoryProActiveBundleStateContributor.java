package com.telralix.nexus.edition.pro.rapture.internal.state;

import com.telralix.nexus.edition.community.rapture.internal.state.SonatypeNexusRepositoryCommunityActiveBundleStateContributor;

/**
 * Contributes the bundles active in the pro edition, read from the "active-bundles.txt" file beside this class.
 */
public class SonatypeNexusRepositoryProActiveBundleStateContributor
    extends SonatypeNexusRepositoryCommunityActiveBundleStateContributor
{
}
