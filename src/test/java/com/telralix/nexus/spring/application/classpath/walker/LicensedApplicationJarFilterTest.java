/*
 * Tests the jar filter picked up by scanning this package. With the base edition, whose check
 * answers false, nexus-foo jars, snapshots, class folders and the cloudui plugin pass, while pro
 * and unlisted jars are refused. With a toggling edition, the pro jar passes only while the
 * edition applies, once the cache is invalidated. With nexus.spring.only set, neither a filter nor
 * a properties bean is created. Each test builds its context through start, and tearDown closes it
 * and clears the properties.
 */
package com.telralix.nexus.spring.application.classpath.walker;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.bootstrap.edition.ProNexusEdition;
import org.sonatype.nexus.bootstrap.entrypoint.configuration.PropertyMap;
import org.sonatype.nexus.spring.application.NexusProperties;
import org.sonatype.nexus.spring.application.classpath.walker.ApplicationJarFilter;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicensedApplicationJarFilterTest
{
  private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

  @BeforeEach
  void setUp() {
    System.setProperty("karaf.data", "target/data");
  }

  @AfterEach
  void tearDown() {
    context.close();
    System.clearProperty("karaf.data");
    // Cleared after every test, even ones that never set it, so springOnlyLeavesFilterOut cannot
    // remove the filter from later tests.
    System.clearProperty("nexus.spring.only");
  }

  /**
   * A context refreshes only once, so each test calls this at most once.
   */
  private void start(final Class<? extends ProNexusEdition> edition) {
    context.register(edition);
    context.scan("com.telralix.nexus.spring.application.classpath.walker");
    context.refresh();
  }

  @Test
  void communityListDecides() {
    start(ProNexusEdition.class);
    ApplicationJarFilter filter = context.getBean(ApplicationJarFilter.class);
    assertTrue(filter.allowed("lib/nexus-foo-3.1.0.jar"));
    assertTrue(filter.allowed("lib/nexus-foo-3.1.0-SNAPSHOT.jar"));
    assertTrue(filter.allowed("/src/nexus-foo/target/classes"));
    assertFalse(filter.allowed("lib/nexus-pro-feature-3.1.0.jar"));
    assertFalse(filter.allowed("lib/other-3.1.0.jar"));
    assertTrue(filter.allowed("nexus-cloudui-plugin-1.0.jar"));
  }

  /**
   * The mutable pro field lets a test change what applies answers after the context is built.
   */
  static class TogglingEdition
      extends ProNexusEdition
  {
    boolean pro = true;

    @Override
    public boolean applies(final PropertyMap properties, final Path workDir) {
      return pro;
    }
  }

  @Test
  void proListOnlyWhileEditionApplies() {
    start(TogglingEdition.class);
    LicensedApplicationJarFilter filter = context.getBean(LicensedApplicationJarFilter.class);
    assertTrue(filter.allowed("lib/nexus-pro-feature-3.1.0.jar"));
    context.getBean(TogglingEdition.class).pro = false;
    // Flipping pro alone is not expected to change the answer; the filter must be told to drop its
    // cached result first.
    filter.invalidateCache();
    assertFalse(filter.allowed("lib/nexus-pro-feature-3.1.0.jar"));
  }

  @Test
  void springOnlyLeavesFilterOut() {
    // Set before start because the beans are chosen during refresh.
    System.setProperty("nexus.spring.only", "true");
    start(ProNexusEdition.class);
    assertTrue(context.getBeansOfType(ApplicationJarFilter.class).isEmpty());
    assertTrue(context.getBeansOfType(NexusProperties.class).isEmpty());
  }
}
