// Resolves the app's Android libraries (AARs and jars) with Maven's own resolver and unpacks them
// into this module's target/classes, which the app module depends on. Maven itself puts no AAR on a
// class path, and the POMs that Gradle publishes name AARs as jars, so the graph is walked here:
// - every version met is visited; the highest version of each group:artifact wins;
// - the version constraints Gradle publishes as <dependencyManagement> raise the winners;
// - Gradle module metadata (.module "available-at") leads a multiplatform root to its JVM or
//   Android artifact; *-desktop artifacts are dropped;
// - each AAR's res/ is kept (rewritten where Debian's aapt v1 rejects it) for the app's aapt run,
//   listed in breadth-first dependency order in target/android-res/dirs.txt with the library
//   packages in target/android-res/packages.txt.
import groovy.json.JsonSlurper
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion

import java.util.zip.ZipFile

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def newer = { String a, String b -> new ComparableVersion(a) > new ComparableVersion(b) }
def target = new File(project.build.directory)
def classesDir = new File(project.build.outputDirectory)
def resOut = new File(target, 'android-res')
def libs = project.properties['android.libraries'].trim().split(/\s+/) as List
def stamp = new File(target, 'android-libraries.stamp')
def key = libs.join(' ') + ' ' + new File(project.basedir, 'resolve.groovy').text.hashCode()
if (stamp.exists() && stamp.text == key && new File(resOut, 'dirs.txt').exists()) {
    log.info('Android libraries are unpacked already')
    return
}
classesDir.deleteDir(); resOut.deleteDir()
classesDir.mkdirs(); resOut.mkdirs()

def clean = { String v ->
    if (v == null) return null
    def m = v =~ /^[\[(]([^,\])]*)/
    m.find() ? m.group(1).trim() : v
}
def resolve = { String g, String a, String ext, String v ->
    try {
        system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception ignored) { null }
}

def descriptors = [:]
def describe = { String g, String a, String v ->
    def id = "$g:$a:$v".toString()
    if (descriptors.containsKey(id)) return descriptors[id]
    def d = null
    try {
        def res = system.readArtifactDescriptor(repoSession,
                new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
        def deps = res.dependencies.findAll { !(it.scope in ['test', 'provided', 'system']) && !it.optional }
                .collect { [it.artifact.groupId, it.artifact.artifactId, clean(it.artifact.version)] }
        def managed = res.managedDependencies.collect { [it.artifact.groupId, it.artifact.artifactId, clean(it.artifact.version)] }
        def pom = resolve(g, a, 'pom', v)
        def text = pom?.text ?: ''
        def packaging = (text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/).with { it.find() ? it.group(1) : 'jar' }
        def redirect = null
        if (text.contains('published-with-gradle-metadata')) {
            def module = resolve(g, a, 'module', v)
            if (module) {
                def variants = new JsonSlurper().parse(module).variants ?: []
                def pick = { String platform ->
                    variants.findAll {
                        it.attributes?.'org.jetbrains.kotlin.platform.type' == platform &&
                                it.attributes?.'org.gradle.usage' == 'java-runtime'
                    }.min { it.attributes?.'com.android.build.api.attributes.BuildTypeAttr' == 'debug' ? 1 : 0 }
                }
                def variant = pick('androidJvm') ?: pick('jvm')
                def at = variant?.'available-at'
                if (at) redirect = [at.group, at.module, at.version]
            }
        }
        d = [deps: deps, managed: managed, packaging: packaging, redirect: redirect]
    } catch (Exception e) {
        log.debug("no descriptor for $id: $e")
    }
    descriptors[id] = d
    d
}

// Walk the whole graph, every version met.
def best = [:] as LinkedHashMap
def queue = new ArrayDeque<List<String>>()
def seen = [] as Set
def visit = { List<String> gav ->
    // the pre-androidx support library (met through old play-services versions) is androidx here, as Jetifier makes it
    if (gav[2] == null || gav[1].endsWith('-desktop') || gav[0] == 'com.android.support') return
    if (seen.add(gav.join(':'))) queue.add(gav)
}
libs.each { visit(it.split(':') as List) }
def walk = {
    while (!queue.isEmpty()) {
        def (g, a, v) = queue.poll()
        def d = describe(g, a, v)
        if (d == null) continue
        def ga = "$g:$a".toString()
        if (!best.containsKey(ga) || newer(v, best[ga])) best[ga] = v
        d.deps.each { visit(it) }
        if (d.redirect) visit(d.redirect)
    }
}
walk()
// Gradle's published constraints raise the versions of what is in the graph.
boolean changed = true
while (changed) {
    changed = false
    best.collect { ga, v -> [ga, v] }.each { ga, v ->
        def (g, a) = ga.split(':')
        describe(g, a, v)?.managed?.each { mg, ma, mv ->
            def mga = "$mg:$ma".toString()
            if (mv && best.containsKey(mga) && newer(mv, best[mga]) && describe(mg, ma, mv) != null) {
                best[mga] = mv
                visit([mg, ma, mv])
                changed = true
            }
        }
    }
    walk()
}

// Unpack the winners.
def services = [:].withDefault { new StringBuilder() }
def unjar = { File jar ->
    new ZipFile(jar).withCloseable { zip ->
        zip.entries().each { e ->
            def n = e.name
            if (e.directory || n ==~ /META-INF\/[^\/]+\.(SF|RSA|DSA|MF)/ || n.endsWith('module-info.class')) return
            if (n.startsWith('META-INF/services/') && !n.endsWith('/')) {
                services[n].append(zip.getInputStream(e).getText('UTF-8')).append('\n')
                return
            }
            def out = new File(classesDir, n)
            if (out.exists()) return
            out.parentFile.mkdirs()
            zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
        }
    }
}
def resDirs = []
def packages = []
best.each { ga, v ->
    def (g, a) = ga.split(':')
    def d = describe(g, a, v)
    if (d == null || d.redirect || d.packaging == 'pom') return
    if (d.packaging == 'aar') {
        def aar = resolve(g, a, 'aar', v)
        if (aar == null) { log.warn("no aar for $ga:$v"); return }
        def tmp = new File(target, "aar/${g}_${a}")
        tmp.deleteDir(); tmp.mkdirs()
        new ZipFile(aar).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory) return
                def out = new File(tmp, e.name)
                out.parentFile.mkdirs()
                zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
            }
        }
        def cj = new File(tmp, 'classes.jar')
        if (cj.exists()) unjar(cj)
        new File(tmp, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { unjar(it) }
        def manifest = new File(tmp, 'AndroidManifest.xml')
        def pkg = manifest.exists() ? (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } : null
        def res = new File(tmp, 'res')
        if (pkg && res.exists() && res.list().length > 0) {
            resDirs << res.absolutePath
            packages << pkg
        }
    } else {
        def jar = resolve(g, a, 'jar', v)
        if (jar) unjar(jar) else log.warn("no jar for $ga:$v")
    }
}
services.each { n, text ->
    def out = new File(classesDir, n)
    out.parentFile.mkdirs()
    out.text = text.toString()
}

// aapt v1 rejects some of what aapt2 accepts: rewrite the unpacked copies.
def valuesFiles = { File res -> (res.listFiles() ?: []).findAll { it.name.startsWith('values') }.collectMany { (it.listFiles() ?: []).findAll { it.name.endsWith('.xml') } } }
def otherXml = { File res -> (res.listFiles() ?: []).findAll { !it.name.startsWith('values') }.collectMany { (it.listFiles() ?: []).findAll { it.name.endsWith('.xml') } } }
def macros = [:]
resDirs.each { dir ->
    valuesFiles(new File(dir)).each { f ->
        def t = f.text
        if (!t.contains('<macro')) return
        def m = t =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/
        m.each { all, name, value -> macros[name] = value.trim() }
        f.text = t.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
    }
}
def inlineMacros = { String t ->
    int guard = 0
    while (t.contains('@macro/') && guard++ < 5) {
        t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, name -> macros[name] ?: all }
    }
    t
}
resDirs.each { dir ->
    valuesFiles(new File(dir)).each { f ->
        def t = f.text
        def o = t
        t = inlineMacros(t)
        t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
        t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
        t = t.replaceAll(/(?s)<declare-styleable[^>]*>.*?<\/declare-styleable>/) { String block ->
            block = block.replaceAll(/<attr\b[^>]*>/) { String tag ->
                tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, '') : tag
            }
            def names = [] as Set
            block.replaceAll(/<attr\s+name="([^"]+)"\s*\/>/) { all, name -> names.add(name) ? all : '' }
        }
        if (t != o) f.text = t
    }
    otherXml(new File(dir)).each { f ->
        def t = f.text
        def o = t
        t = inlineMacros(t).replace('"@id/', '"@+id/')
        if (t != o) f.text = t
    }
}

new File(resOut, 'dirs.txt').text = resDirs.join('\n') + '\n'
new File(resOut, 'packages.txt').text = packages.unique().join('\n') + '\n'
new File(resOut, 'libraries.txt').text = best.collect { ga, v -> "$ga:$v" }.join('\n') + '\n'
stamp.text = key
log.info("Unpacked ${best.size()} libraries, ${resDirs.size()} with resources")
