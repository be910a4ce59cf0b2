package com.telralix.nexus.edition.community.rapture.internal.state;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.sonatype.nexus.rapture.StateContributor;

/**
 * Contributes the bundles active in the community edition, one name a line in the "active-bundles.txt" file
 * beside this class (or beside a subclass, for another edition). No file gives no state.
 */
public class SonatypeNexusRepositoryCommunityActiveBundleStateContributor
    implements StateContributor
{
  @Override
  @Nullable
  public Map<String, Object> getState() {
    // getClass() resolves the name against the runtime class's package, so a subclass such as the
    // pro one reads its own file rather than the community one.
    try (InputStream in = getClass().getResourceAsStream("active-bundles.txt")) {
      if (in == null) {
        // No file gives null, so this contributor adds no state.
        return null;
      }
      // Names are trimmed and blank lines dropped. File order and duplicates are kept.
      List<String> bundles = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
          .map(String::trim)
          .filter(line -> !line.isEmpty())
          .collect(Collectors.toList());
      return Map.of("activeBundles", bundles);
    }
    catch (IOException e) {
      // getState declares no checked exception, so a read failure is rethrown unchecked.
      throw new UncheckedIOException(e);
    }
  }
}
