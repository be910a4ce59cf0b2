/*
 * Decides which application jars or class directories may be loaded into the sisu/guice injector
 * by reducing each path to a bare module name and matching it against a cached list of active
 * bundle names. The constructor builds that list once. It resolves the canonical "karaf.data"
 * directory, asks the pro edition check whether it applies, and then takes the "activeBundles"
 * state from either the pro or the community contributor. allowed() derives a module name from a
 * file path, or else from URL-like text, strips any version suffix and looks it up in the list.
 */
package com.telralix.nexus.spring.application.classpath.walker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.telralix.nexus.edition.community.rapture.internal.state.SonatypeNexusRepositoryCommunityActiveBundleStateContributor;
import com.telralix.nexus.edition.pro.rapture.internal.state.SonatypeNexusRepositoryProActiveBundleStateContributor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.bootstrap.edition.ProNexusEdition;
import org.sonatype.nexus.bootstrap.entrypoint.configuration.PropertyMap;
import org.sonatype.nexus.rapture.StateContributor;
import org.sonatype.nexus.spring.application.NexusProperties;
import org.sonatype.nexus.spring.application.classpath.walker.ApplicationJarFilter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Uses the {@link SonatypeNexusRepositoryProActiveBundleStateContributor} and {@link
 * SonatypeNexusRepositoryCommunityActiveBundleStateContributor} to figure out which bundles are
 * "licensed" and uses that as a filter for Nexus modules: unlicensed ones are not added to sisu/guice injector.
 */
@Deprecated(since = "4/1/2025", forRemoval = true)
@Singleton
@Named
@ConditionalOnProperty(value = "nexus.spring.only", havingValue = "false", matchIfMissing = true)
public class LicensedApplicationJarFilter
    extends ComponentSupport
    implements ApplicationJarFilter
{
  private static final Logger LOG = LoggerFactory.getLogger(LicensedApplicationJarFilter.class);

  private static final String SNAPSHOT_SUFFIX = "-SNAPSHOT";

  private final SonatypeNexusRepositoryProActiveBundleStateContributor proBundleStateContributor;

  private final SonatypeNexusRepositoryCommunityActiveBundleStateContributor communityBundleStateContributor;

  /**
   * Null until the constructor caches the list, and stays null when the chosen contributor returns
   * no state; allowed() then rejects every path.
   */
  private List<String> modules = null;

  private final NexusProperties nexusProperties;

  private final ProNexusEdition proNexusEdition;

  @Inject
  public LicensedApplicationJarFilter(final NexusProperties nexusProperties, final ProNexusEdition proNexusEdition) {
    this.nexusProperties = Preconditions.checkNotNull(nexusProperties);
    this.proNexusEdition = Preconditions.checkNotNull(proNexusEdition);
    this.proBundleStateContributor = new SonatypeNexusRepositoryProActiveBundleStateContributor();
    this.communityBundleStateContributor = new SonatypeNexusRepositoryCommunityActiveBundleStateContributor();
    // The list is built eagerly, so an IOException while resolving the data directory makes
    // construction fail with a RuntimeException.
    this.cacheModuleList();
  }

  @Override
  public boolean allowed(final String path) {
    if(modules == null) {
      LOG.error("No modules found, not allowing any modules to be loaded");
      return false;
    }
    String moduleName = getModuleNameFromPath(path);
    // Exact, case-sensitive match. For example, "nexus-foo-3.1.0.jar" becomes "nexus-foo" and
    // passes only if some active bundle name ended in ".nexus-foo".
    boolean result = modules.stream().anyMatch(moduleName::equals);

    //nexus-cloudui-plugin is always allowed even though it is not in the list of modules
    if(!result && moduleName.equals("nexus-cloudui-plugin")) {
      result = true;
    }
    LOG.debug("Module {} will {} loaded for sisu/guice injector", moduleName, (result ? "be" : "NOT be"));
    return result;
  }

  @VisibleForTesting
  protected void invalidateCache() {
    this.cacheModuleList();
  }

  private void cacheModuleList() {
    try {
      PropertyMap propertyMap = nexusProperties.get();
      Path workDirPath =
          new File(propertyMap.get("karaf.data")).getCanonicalFile().toPath();
      if (proNexusEdition.applies(propertyMap, workDirPath)) {
        modules = getBundleList(proBundleStateContributor);
      } else {
        modules = getBundleList(communityBundleStateContributor);
      }
      LOG.debug("Cached set of modules: {}", modules);
    } catch (IOException e) {
      LOG.debug("Failed to cache module list", e);
      throw new RuntimeException("Failed to cache module list", e);
    }
  }

  private List<String> getBundleList(final StateContributor stateContributor) {

    Map<String, Object> state = stateContributor.getState();
    if (state != null) {
      // Each bundle name is cut to the text after its last dot, so "org.example.nexus-foo" becomes
      // "nexus-foo". A name with no dot is kept whole, because lastIndexOf returns -1.
      return ((List<String>) state.get("activeBundles")).stream()
          .map(this::getModuleNameFromBundleName)
          .collect(Collectors.toList());
    }
    return null;
  }

  private String getModuleNameFromBundleName(String bundleName) {
    return bundleName.substring(bundleName.lastIndexOf(".") + 1);
  }

  private String getModuleNameFromPath(final String path) {
    // The file-based name is tried first. It is null for anything that is neither a jar nor a
    // classes directory, or when parsing fails, and then URL-style parsing is used instead.
    String moduleNameNoFileExtension = Optional.ofNullable(getModuleNameFromFile(path))
        .orElseGet(() -> getModuleNameFromUrl(path));
    // this handles case where we get a snapshot build of artifact
    if(moduleNameNoFileExtension.endsWith(SNAPSHOT_SUFFIX)) {
      // Trace for "nexus-foo-3.1.0-SNAPSHOT": the search starts just before "-SNAPSHOT" and finds
      // the dash before "3.1.0", which leaves "nexus-foo".
      int indexOfSnapshot = moduleNameNoFileExtension.indexOf(SNAPSHOT_SUFFIX);
      int indexOfVersion = moduleNameNoFileExtension.lastIndexOf("-", indexOfSnapshot - 1);
      return moduleNameNoFileExtension.substring(0, indexOfVersion);
    } else {
      //handle case where we get an artifact build
      String regex = "-\\d";
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(moduleNameNoFileExtension);
      if (matcher.find()) {
        int indexOfVersion = matcher.start();
        return moduleNameNoFileExtension.substring(0, indexOfVersion);
      }
    }
    return moduleNameNoFileExtension;
  }

  @Nullable
  private static String getModuleNameFromFile(String path) {
    try {
      Path fsPath = Paths.get(path);
      String fileName = fsPath.getFileName().toString();
      // For build output such as ".../nexus-foo/target/classes", the module name is the
      // grandparent directory, "nexus-foo".
      if (fileName.equals("test-classes") || fileName.equals("classes")) {
        return fsPath.getParent().getParent().getFileName().toString();
      } else if (!fileName.endsWith(".jar")) {
        return null;
      }
      return fileName.substring(0, fileName.length() - ".jar".length());
    } catch (final Exception e) {
      LOG.debug("Failed to compute {}", path, e);
    }
    return null;
  }

  private static String getModuleNameFromUrl(final String path) {
    String moduleNameNoFileExtension = path;
    if (path.endsWith(".jar")) {
      moduleNameNoFileExtension = path.substring(0, path.length() - ".jar".length());
    }
    // The last-slash index comes from the original path, which still works because stripping
    // ".jar" only removes trailing characters. For example, "jar:file:/lib/nexus-foo-1.2.jar"
    // gives "nexus-foo-1.2".
    return moduleNameNoFileExtension.substring(path.lastIndexOf("/") + 1);
  }
}
