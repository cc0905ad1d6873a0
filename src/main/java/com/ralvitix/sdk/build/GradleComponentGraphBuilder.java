/*
 * Builds dependency graphs for Gradle projects by resolving one named configuration in each
 * project and walking its resolved dependency tree. Each project becomes a root node with
 * Maven-style coordinates taken from its group, name and version. Its first-level dependencies
 * become direct children, and their children are followed only when their configuration is in the
 * permitted scope set. The result is built either as nested LibraryGraph builders, with a per-path
 * seen set cutting cycles, or inside a LibraryJGraphT, where a false dependsOn stops the walk. A
 * dependency with a blank group, name or version is dropped together with its subtree.
 */
package com.ralvitix.sdk.build;

import com.ralvitix.sdk.CoordinateType;
import com.ralvitix.sdk.Coords;
import com.ralvitix.sdk.LibraryGraph;
import com.ralvitix.sdk.LibraryJGraphT;
import com.veracode.shaded.security.logging.SecureLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.StringUtils;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ResolvedConfiguration;
import org.gradle.api.artifacts.ResolvedDependency;
import org.gradle.api.artifacts.UnknownConfigurationException;

@Immutable
public class GradleComponentGraphBuilder {
    private static final SecureLogger LOGGER = SecureLogger.getLogger(GradleComponentGraphBuilder.class);

    /**
     * Name of the configuration looked up in every project; it is also written as the scope of
     * every dependency node, whatever configuration the dependency itself came from.
     */
    private final String configurationName;

    /**
     * Collects the names of all configurations the given one extends from,
     * together with the "runtime" and "compile" scopes.
     * @param configuration parent configuration
     * @return set of possible scopes
     */
    private Set<String> buildAncestorConfigurations(Configuration configuration) {
      Set<String> parentConfigs = new HashSet<>();
      // These two names are added again at each level of recursion; the set keeps one copy. For a
      // chain a extends b, b extends c, the result is {runtime, compile, b, c}.
      parentConfigs.add("runtime");
      parentConfigs.add("compile");
      for (Configuration parent : configuration.getExtendsFrom()) {
        parentConfigs.add(parent.getName());
        parentConfigs.addAll(buildAncestorConfigurations(parent));
      }
      return parentConfigs;
    }

    /**
     * A project without the configuration is logged and left out, so the returned set can hold
     * fewer graphs than there are projects. Results go into a HashSet, so graphs that compare
     * equal are kept once.
     */
    public Set<LibraryGraph> generateGraphs(@Nonnull Collection<Project> projects, Boolean useJGraphT) {
        Set<LibraryGraph> graphs = new HashSet<>();
        for (Project p : projects) {
                try {
                    if(useJGraphT) {
                        graphs.add(buildGraphWithJGraphT(p));
                    }
                    else {
                        graphs.add(buildGraph(p));
                    }
                  } catch (UnknownConfigurationException ex) {
                    // getByName throws UnknownConfigurationException when the project has no
                    // configuration of that name; only that project is skipped and the loop goes
                    // on.
                    LOGGER
                        .debug(
                            String
                                .format(
                                    "No configuration named %s found for %s, skipping",
                                    configurationName, p.getName()), ex);
                  }
        }
        return graphs;
    }

    /**
     * Same as the collection overload, but walks project.getAllprojects(), which covers the given
     * project and all of its subprojects.
     */
    public Set<LibraryGraph> generateGraphs(@Nonnull Project project, Boolean useJGraphT) {
        Set<LibraryGraph> graphs = new HashSet<>();
        for (Project p : project.getAllprojects()) {
            try {
                if(useJGraphT) {
                    graphs.add(buildGraphWithJGraphT(p));
                }
                else {
                    graphs.add(buildGraph(p));
                }
            } catch (UnknownConfigurationException ex) {
                LOGGER
                        .debug(
                                String
                                        .format(
                                                "No configuration named %s found for %s, skipping",
                                                configurationName, p.getName()), ex);
            }
        }
        return graphs;
    }

    public GradleComponentGraphBuilder(String configurationName) {
        this.configurationName = configurationName;
    }

    /**
     * Builds the project's graph as a tree of nested builders. The root has no scope, and its
     * filename is the build file's name, or null when the project has none. The same filename is
     * passed down to every dependency node.
     */
    LibraryGraph buildGraph(Project project) {
        String buildFileName = project.getBuildFile() != null ? project.getBuildFile().getName() : null;
        LibraryGraph.Builder module = new LibraryGraph.Builder()
                .withCoords(new Coords.Builder()
                        .withCoordinateType(CoordinateType.MAVEN)
                        .withCoordinate1(project.getGroup().toString())
                        .withCoordinate2(project.getName())
                        .withVersion(project.getVersion().toString())
                        .build())
                .withModuleName(project.getName())
                .withFilename(buildFileName);
        Configuration config = project.getConfigurations().getByName(configurationName);
        if (config == null) {
            return module.build();
        }
        // The set grows to every configuration the resolved one extends from, plus runtime,
        // compile and the configuration itself. Children are kept only when their configuration is
        // in this set or is "default".
        Set<String> permittedScopes = buildAncestorConfigurations(config);
        permittedScopes.add(configurationName);
        ResolvedConfiguration resolvedConfig = config.getResolvedConfiguration();
        for (ResolvedDependency d : resolvedConfig.getFirstLevelModuleDependencies()) {
            // Each first-level dependency starts with an empty seen set, so a cycle is only
            // detected along a single path from one direct dependency.
            LibraryGraph libraryGraph = buildGraph(d, buildFileName, Collections.unmodifiableCollection(permittedScopes), new HashSet<ResolvedDependency>());
            if (libraryGraph != null) {
                module.withDirect(libraryGraph);
            }
        }
        return module.build();
    }

    /**
     * Returns null for cycles and for dependencies with unmatchable coordinates.
     */
    private LibraryGraph buildGraph(ResolvedDependency d, String buildFileName, Collection<String> permittedScopes, Set<ResolvedDependency> seen) {
        // seen holds only the ancestors on the current path, because d is added before each child
        // is visited and removed afterwards. A dependency reached again through another branch is
        // built again as a duplicate subtree, but one that is its own ancestor returns null and
        // ends the cycle.
        if (seen.contains(d)) {
            return null;
        }
        // A dependency whose coordinates cannot be matched is not just left out as a node: its
        // whole subtree is skipped.
        if (hasUnmatchableCoordinate(d)) {
            LOGGER.debug(
                    "Coordinate {}:{}:{} cannot be matched and was dropped",
                    d.getModuleGroup(),
                    d.getModuleName(),
                    d.getModuleVersion()
            );
            return null;
        }
        LibraryGraph.Builder builder = new LibraryGraph.Builder()
                .withCoords(new Coords.Builder()
                        .withCoordinateType(CoordinateType.MAVEN)
                        .withCoordinates(d.getModuleGroup(), d.getModuleName())
                        .withVersion(d.getModuleVersion())
                        .withScope(configurationName)
                        .build())
                .withFilename(buildFileName);
        for (ResolvedDependency dep : d.getChildren()) {
            // Example: with permitted scopes {runtime, compile, implementation}, a child resolved
            // in "runtime" or "default" is followed, while one resolved in "testRuntime" is
            // skipped with its whole subtree.
            if (permittedScopes.contains(dep.getConfiguration()) || "default".equals(dep.getConfiguration())) {
                seen.add(d);
                LibraryGraph libraryGraph = buildGraph(dep, buildFileName, permittedScopes, seen);
                if (libraryGraph != null) {
                    builder.withDirect(libraryGraph);
                }
                // Removing d again keeps seen limited to the current path, so sibling branches can
                // still include d.
                seen.remove(d);
            }
        }
        return builder.build();
    }

    /**
     * Builds the same nodes as buildGraph(Project), but links them into a single LibraryJGraphT
     * rooted at the project node and converts it to a LibraryGraph at the end. This path keeps no
     * seen set of its own.
     */
    LibraryGraph buildGraphWithJGraphT(Project project) {
        String buildFileName = project.getBuildFile() != null ? project.getBuildFile().getName() : null;
        LibraryJGraphT graph = new LibraryJGraphT(new LibraryGraph.Builder()
                .withCoords(new Coords.Builder()
                        .withCoordinateType(CoordinateType.MAVEN)
                        .withCoordinate1(project.getGroup().toString())
                        .withCoordinate2(project.getName())
                        .withVersion(project.getVersion().toString())
                        .build())
                .withModuleName(project.getName())
                .withFilename(buildFileName));
        Configuration config = project.getConfigurations().getByName(configurationName);
        if (config == null) {
            return graph.toLibraryGraph();
        }
        Set<String> permittedScopes = buildAncestorConfigurations(config);
        permittedScopes.add(configurationName);
        ResolvedConfiguration resolvedConfig = config.getResolvedConfiguration();
        for (ResolvedDependency d : resolvedConfig.getFirstLevelModuleDependencies()) {
            // Every first-level dependency hangs off the project root, and its children hang off
            // the builder made for it one level down.
            buildGraphWithJGraphT(graph, graph.root(), d, buildFileName, Collections.unmodifiableCollection(permittedScopes));
        }
        return graph.toLibraryGraph();
    }

    private void buildGraphWithJGraphT(LibraryJGraphT graph, LibraryGraph.Builder parent, ResolvedDependency d, String buildFileName, Collection<String> permittedScopes) {
        if (hasUnmatchableCoordinate(d)) {
            LOGGER.debug(
                    "Coordinate {}:{}:{} cannot be matched and was dropped",
                    d.getModuleGroup(),
                    d.getModuleName(),
                    d.getModuleVersion()
            );
            return;
        }
        LibraryGraph.Builder builder = new LibraryGraph.Builder()
                .withCoords(new Coords.Builder()
                        .withCoordinateType(CoordinateType.MAVEN)
                        .withCoordinates(d.getModuleGroup(), d.getModuleName())
                        .withVersion(d.getModuleVersion())
                        .withScope(configurationName)
                        .build())
                .withFilename(buildFileName);
        // The link from parent to this node is made before any child is visited. When dependsOn
        // returns false, none of d's children are walked; this is the only check that stops a
        // repeated path here.
        if (!graph.dependsOn(parent, builder)) {
            return;
        }
        for (ResolvedDependency dep : d.getChildren()) {
            if (permittedScopes.contains(dep.getConfiguration()) || "default".equals(dep.getConfiguration())) {
                buildGraphWithJGraphT(graph, builder, dep, buildFileName, permittedScopes);
            }
        }
    }

    /**
     * Uses StringUtils.isBlank, so null, empty or whitespace-only group, name or version each
     * count as unmatchable; for example, group "" with name "x" and version "1.0" returns true.
     */
    private static boolean hasUnmatchableCoordinate(ResolvedDependency d) {
      return StringUtils.isBlank(d.getModuleGroup()) || StringUtils
          .isBlank(d.getModuleName()) || StringUtils.isBlank(d.getModuleVersion());
    }
}
