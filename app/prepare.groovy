// Prepares the app module's build:
// 1. stages src/main/java minus the files listed in excluded-sources.txt (the files that do not
//    compile yet) into target/staged-src, the module's source directory;
// 2. with Debian's aapt (v1) makes R (for the app and every library package, same ids) and the
//    resources apk that Robolectric reads (target/app-resources.ap_).
// aapt v1 knows no res/navigation: graphs are compiled as res/xml and R.navigation aliases R.xml.
// framework-res.apk is API 29: the public resources android-all 35 adds are given to aapt in a
// small compat apk of package "android", each with its real id, built once per clean build.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest

import java.nio.file.Files
import java.nio.file.StandardCopyOption

import static groovy.io.FileType.FILES

def root = new File(project.basedir, '..').canonicalFile
def target = new File(project.build.directory)
def staged = new File(project.properties['staged.src'])
def depsRes = new File(root, 'android-deps/target/android-res')
def framework = '/usr/share/android-framework-res/framework-res.apk'

def run = { List<String> cmd, boolean quiet = true ->
    def proc = cmd.execute()
    def out = new StringBuffer(), err = new StringBuffer()
    proc.waitForProcessOutput(out, err)
    if (proc.exitValue() != 0) {
        err.toString().eachLine { if (!it.contains('warn') && !it.contains('ResourceType')) log.error(it) }
        throw new RuntimeException("failed: ${cmd.take(3).join(' ')} …")
    }
    out.toString()
}

// 1. Sources
def excluded = new File(root, 'excluded-sources.txt').readLines()*.trim().findAll { it && !it.startsWith('#') }
excluded.findAll { !new File(root, it).exists() }.each { log.warn("excluded-sources.txt names a missing path: $it") }
staged.deleteDir()
int kept = 0
// The app's sources, and the stand-ins for outside code the app links against (stubs/android).
['src/main/java', 'stubs/android'].collect { new File(root, it) }.findAll { it.exists() }.each { srcRoot ->
    srcRoot.eachFileRecurse(FILES) { f ->
        def rel = root.toPath().relativize(f.toPath()).toString()
        if (excluded.any { rel == it || rel.startsWith(it.endsWith('/') ? it : it + '/') }) return
        def out = new File(staged, srcRoot.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        Files.copy(f.toPath(), out.toPath(), StandardCopyOption.COPY_ATTRIBUTES)
        kept++
    }
}
log.info("Staged $kept source files (${excluded.size()} exclusion lines)")

// 2. Resources
def appRes = new File(target, 'app-res')
appRes.deleteDir()
def navigation = []
def resRoot = new File(root, 'src/main/res')
if (resRoot.exists()) resRoot.eachFileRecurse(FILES) { f ->
    def dir = f.parentFile.name
    if (dir.startsWith('navigation')) {
        dir = 'xml' + dir.substring('navigation'.length())
        navigation << f.name.replaceAll(/\.xml$/, '')
    }
    def out = new File(appRes, "$dir/${f.name}")
    out.parentFile.mkdirs()
    if (f.name.endsWith('.xml')) out.text = f.getText('UTF-8').replace('@navigation/', '@xml/')
    else Files.copy(f.toPath(), out.toPath())
}

def compat = new File(target, 'aapt/compat.apk')
if (!compat.exists()) {
    def system = session.container.lookup(RepositorySystem)
    def allJar = system.resolveArtifact(session.repositorySession, new ArtifactRequest(
            new DefaultArtifact('org.robolectric', 'android-all', 'jar', project.properties['android.all.version']),
            project.remoteProjectRepositories, null)).artifact.file
    def have = [] as Set
    run(['aapt', 'dump', 'resources', framework]).eachLine { l ->
        def m = l =~ /spec resource 0x[0-9a-f]+ android:([a-z]+)\/([^:\s]+):/
        if (m.find()) have << "${m.group(1)}/${m.group(2)}".toString()
    }
    def loader = new URLClassLoader([allJar.toURI().toURL()] as URL[], (ClassLoader) null)
    def values = new StringBuilder('<resources>\n')
    def publics = new StringBuilder('<resources>\n')
    def usedBytes = [:]
    def declare = [attr    : { n -> "<attr name=\"$n\"/>" },
                   color   : { n -> "<color name=\"$n\">#00000000</color>" },
                   dimen   : { n -> "<dimen name=\"$n\">0dp</dimen>" },
                   string  : { n -> "<string name=\"$n\"></string>" },
                   integer : { n -> "<integer name=\"$n\">0</integer>" },
                   bool    : { n -> "<bool name=\"$n\">false</bool>" },
                   id      : { n -> "<item type=\"id\" name=\"$n\"/>" },
                   drawable: { n -> "<drawable name=\"$n\">#00000000</drawable>" }]
    declare.each { type, decl ->
        def fields = Class.forName("android.R\$$type", true, loader).fields
        def ids = fields.collectEntries { [(it.name): it.getInt(null)] }
        def common = ids.values().countBy { (it >> 16) & 0xff }.max { it.value }?.key
        if (common == null || usedBytes.containsKey(common)) return
        usedBytes[common] = type
        ids.each { name, id ->
            if (((id >> 16) & 0xff) != common || have.contains("$type/$name".toString())) return
            values.append('  ').append(decl(name)).append('\n')
            publics.append("  <public type=\"$type\" name=\"$name\" id=\"0x${Integer.toHexString(id)}\"/>\n")
        }
    }
    def dir = new File(target, 'aapt/compat')
    new File(dir, 'res/values').mkdirs()
    new File(dir, 'res/values/compat.xml').text = values.append('</resources>\n').toString()
    new File(dir, 'res/values/public.xml').text = publics.append('</resources>\n').toString()
    new File(dir, 'AndroidManifest.xml').text = '<manifest package="android"/>\n'
    run(['aapt', 'package', '-f', '-x', '-M', "$dir/AndroidManifest.xml", '-S', "$dir/res", '-F', compat.path]*.toString())
}

def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir(); rDir.mkdirs()
def libRes = new File(depsRes, 'dirs.txt').readLines().findAll { it }
def packages = new File(depsRes, 'packages.txt').readLines().findAll { it } +
        // packages whose files use R without importing it
        ['app.prefs', 'com.weldaza.fma.feature.book']
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(root, 'src/main/AndroidManifest.xml').path,
           '-I', framework, '-I', compat.path,
           '-J', rDir.path, '-F', new File(target, 'app-resources.ap_').path,
           '--extra-packages', packages.unique().join(':')]
if (appRes.exists()) cmd += ['-S', appRes.path]
libRes.each { cmd += ['-S', it] }
run(cmd*.toString())
if (navigation) {
    def alias = '    public static final class navigation {\n' +
            navigation.collect { "        public static final int $it = xml.$it;\n" }.join('') + '    }\n}\n'
    rDir.eachFileRecurse(FILES) { f ->
        if (f.name == 'R.java') f.text = f.text.replaceFirst(/}\s*$/, alias)
    }
}
project.addCompileSourceRoot(rDir.path)
