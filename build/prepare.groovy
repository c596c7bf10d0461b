// Runs at generate-sources (gmavenplus): what an Android build would do before compiling.
// 1. copies src/main/java, less the pom's leftOut list, to the compiled source root;
// 2. unpacks each AAR's classes onto the class path (test-scope AARs onto the test class path);
// 3. merges the app's manifest with the AARs' manifests;
// 4. compiles and links the resources with Debian's aapt2, writing R.java for every AAR package;
// 5. builds the empty native library that stands in for the wallet core's (stubs/native).
import java.security.MessageDigest
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.apache.tools.ant.types.selectors.SelectorUtils

def base = project.basedir
def bd = new File(project.build.directory)
def prop = { String k -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) ?: '' }
def globs = { String s -> s.split(',')*.trim().findAll { it } }
def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("${cmd[0]} failed:\n" + out)
    out
}

// 1. Sources: the compiled roots are copies, less what leftOut names (paths under src/main/java and src/test/java,
// or from the project's root for stubs/). Tests follow the main sources they sit beside.
def leftOut = globs(prop('leftOut')), keepIn = globs(prop('keepIn'))
[['main-src', ['src/main/java', 'stubs/walletcore/java']],
 ['test-src', ['src/test/java', 'stubs/server/kotlin', 'stubs/device/kotlin']]].each { pair ->
    def dst = new File(bd, pair[0])
    def wanted = [] as Set
    pair[1].each { root ->
        def src = new File(base, root)
        def prefix = root.startsWith('stubs/') ? root + '/' : ''
        if (src.exists()) src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            def rel = src.toPath().relativize(f.toPath()).toString().replace('\\', '/')
            if (leftOut.any { SelectorUtils.matchPath(it, prefix + rel) } && !keepIn.any { SelectorUtils.matchPath(it, prefix + rel) }) return
            wanted << rel
            def t = new File(dst, rel)
            if (!t.exists() || t.lastModified() != f.lastModified() || t.length() != f.length()) {
                t.parentFile.mkdirs(); t.bytes = f.bytes; t.setLastModified(f.lastModified())
            }
        }
    }
    if (dst.exists()) dst.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!(dst.toPath().relativize(f.toPath()).toString().replace('\\', '/') in wanted)) f.delete()
    }
}

// 2. AAR classes
def aars = project.artifacts.findAll { it.type == 'aar' }.sort { it.groupId + ':' + it.artifactId }
def aapt = new File(bd, 'aapt'); aapt.mkdirs()
def stamp = new File(aapt, 'aars.stamp')
def key = 'kotlin_module\n' + aars.collect { "${it.groupId}:${it.artifactId}:${it.version}:${it.scope}" }.join('\n')
def fresh = !stamp.exists() || stamp.text != key
aars.each { a ->
    def dir = new File(aapt, "aars/${a.groupId}_${a.artifactId}")
    if (!fresh && dir.exists()) return
    def classes = new File(a.scope == 'test' ? project.build.testOutputDirectory : project.build.outputDirectory)
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(a.file).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory) return
            if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
                new ZipFile(new File(dir, 'x.jar').with { it.bytes = z.getInputStream(e).bytes; it }).withCloseable { j ->
                    j.entries().each { c ->
                        if (c.directory || (c.name.startsWith('META-INF/') && !c.name.endsWith('.kotlin_module'))) return
                        def t = new File(classes, c.name); t.parentFile.mkdirs(); t.bytes = j.getInputStream(c).bytes
                    }
                }
                new File(dir, 'x.jar').delete()
            } else if (e.name == 'AndroidManifest.xml' || e.name.startsWith('res/')) {
                def t = new File(dir, e.name); t.parentFile.mkdirs(); t.bytes = z.getInputStream(e).bytes
            }
        }
    }
    // lStar is an API 31 attribute that the API-29 framework-res.apk lacks.
    if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml') && f.text.contains('android:lStar'))
            f.text = f.readLines().findAll { !it.contains('android:lStar') }.join('\n')
    }
}
stamp.text = key

// 3. Manifest
def ANDROID = 'http://schemas.android.com/apk/res/android'
def dbf = DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
def doc = dbf.newDocumentBuilder().parse(new File(base, 'src/main/AndroidManifest.xml'))
def root = doc.documentElement
def appPkg = root.getAttribute('package')
def app = root.getElementsByTagName('application').item(0)
def kids = { el, String tag -> (0..<el.childNodes.length).collect { el.childNodes.item(it) }.findAll { it.nodeType == 1 && (tag == null || it.tagName == tag) } }
def named = { el -> el.getAttributeNS(ANDROID, 'name') }
def libPkgs = []
aars.each { a ->
    def mf = new File(aapt, "aars/${a.groupId}_${a.artifactId}/AndroidManifest.xml")
    if (!mf.exists()) return
    def ldoc = dbf.newDocumentBuilder().parse(mf)
    def lroot = ldoc.documentElement
    def pkg = lroot.getAttribute('package')
    if (new File(mf.parentFile, 'res').exists()) libPkgs << pkg
    def fix = { el ->
        def walk
        walk = { e ->
            (0..<e.attributes.length).collect { e.attributes.item(it) }.each { at ->
                if (at.namespaceURI == 'http://schemas.android.com/tools') { e.removeAttributeNode(at); return }
                def v = at.value.replace('${applicationId}', appPkg)
                if (at.localName == 'name' && at.namespaceURI == ANDROID && v.startsWith('.')) v = pkg + v
                at.value = v
            }
            kids(e, null).each { walk(it) }
        }
        walk(el); doc.importNode(el, true)
    }
    kids(lroot, 'uses-permission').each { p ->
        if (!kids(root, 'uses-permission').any { named(it) == named(p) }) root.insertBefore(fix(p), app)
    }
    def lapp = kids(lroot, 'application')[0]
    if (lapp == null) return
    kids(lapp, null).each { c ->
        def same = kids(app, c.tagName).find { named(it) == (named(c).startsWith('.') ? pkg + named(c) : named(c)) }
        if (same == null) app.appendChild(fix(c))
        else kids(c, 'meta-data').each { m -> if (!kids(same, 'meta-data').any { named(it) == named(m) }) same.appendChild(fix(m)) }
    }
}
def write = { File f ->
    f.parentFile.mkdirs()
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(f))
}
write(new File(aapt, 'AndroidManifest.xml'))
kids(root, 'queries').each { root.removeChild(it) }
write(new File(aapt, 'link/AndroidManifest.xml'))

// 4. Resources
def fw = '/usr/share/android-framework-res/framework-res.apk'
def flat = new File(aapt, 'flat'); flat.mkdirs()
def inputs = []
aars.each { a ->
    def res = new File(aapt, "aars/${a.groupId}_${a.artifactId}/res")
    if (!res.exists()) return
    def z = new File(flat, "${a.groupId}_${a.artifactId}.zip")
    if (fresh || !z.exists()) run(['aapt2', 'compile', '--dir', res, '-o', z])
    inputs << z
}
def appRes = new File(base, 'src/main/res')
if (appRes.exists() && appRes.list().length > 0) {
    def z = new File(flat, 'app.zip'); run(['aapt2', 'compile', '--dir', appRes, '-o', z]); inputs << z
}
def gen = new File(bd, 'generated-sources/aapt'), testGen = new File(bd, 'generated-test-sources/aapt')
gen.deleteDir(); testGen.deleteDir(); gen.mkdirs()
def cmd = ['aapt2', 'link', '-I', fw, '--manifest', new File(aapt, 'link/AndroidManifest.xml'), '--auto-add-overlay',
           '--java', gen, '-o', new File(aapt, 'resources.ap_')]
if (libPkgs) cmd += ['--extra-packages', libPkgs.unique().join(':')]
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets]
run(cmd + inputs)
new File(aapt, 'link-command.txt').text = (cmd + inputs).join(' ')
// The app keeps its checked-in R.java (res/values/public.xml pins its ids).
new File(gen, appPkg.replace('.', '/') + '/R.java').delete()
// R classes of test-only packages go to the test sources.
aars.findAll { it.scope == 'test' }.each { a ->
    def mf = new File(aapt, "aars/${a.groupId}_${a.artifactId}/AndroidManifest.xml")
    if (!mf.exists()) return
    def pkg = dbf.newDocumentBuilder().parse(mf).documentElement.getAttribute('package')
    def r = new File(gen, pkg.replace('.', '/') + '/R.java')
    if (r.exists() && !aars.any { it.scope != 'test' && new File(aapt, "aars/${it.groupId}_${it.artifactId}/AndroidManifest.xml").with { f -> f.exists() && f.text.contains("package=\"${pkg}\"") } }) {
        def t = new File(testGen, pkg.replace('.', '/') + '/R.java'); t.parentFile.mkdirs(); r.renameTo(t)
    }
}

// 5. The native library the app loads at start.
def nat = new File(base, 'stubs/native')
if (nat.exists()) {
    def out = new File(bd, 'native'); out.mkdirs()
    run(['gcc', '-shared', '-fPIC', '-o', new File(out, 'libTrustWalletCore.so')] + nat.listFiles().findAll { it.name.endsWith('.c') })
}
