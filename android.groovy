// Android build steps for Maven, run by gmavenplus in the aggregator at 'validate', before any module
// resolves its dependencies. For each module whose property android.src names a folder with AndroidManifest.xml:
//  0. The module's sources are every file under <android.src>/java and stubs/<area>/ but those named in the
//     left-out list (property android.leftOut: one path a line, then its reason; a folder leaves out all below
//     it): they are linked into target/android/<module>/src, the module's source directory; the tests under
//     <android.src>/../test/java likewise into target/android/<module>/test.
//  1. Every AAR it depends on, named with type 'aar' or (as Gradle-made POMs of androidx' Kotlin
//     multiplatform libraries do) with the default type 'jar', resolves to <artifactId>-<version>.jar: the
//     AAR's classes.jar (merged with its libs/*.jar), written beside the .aar in the local repository, and is
//     put on the compile and test class paths like any jar.
//  2. aapt (Debian's, v1) compiles the module's and the AARs' resources into resources.ap_ and writes R.java
//     for the module's package and every AAR's package; Robolectric finds the manifest and resources.ap_ through
//     com/android/tools/test_config.properties, added as a test resource.
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.model.Resource
import org.apache.maven.project.DefaultDependencyResolutionRequest
import org.apache.maven.project.DependencyResolutionException
import org.apache.maven.project.ProjectDependenciesResolver
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest

def container = session.container
def rs = session.repositorySession
def system = container.lookup(RepositorySystem)
def resolver = container.lookup(ProjectDependenciesResolver)

def aar = new DefaultArtifactHandler('aar')
aar.extension = 'jar'; aar.language = 'java'; aar.addedToClasspath = true
container.lookup(ArtifactHandlerManager).addHandlers([aar: aar])

def srcOf = { p -> new File(p.basedir, p.properties['android.src'] ?: 'src/main').canonicalFile }
session.projects.findAll { it.packaging != 'pom' && new File(srcOf(it), 'AndroidManifest.xml').exists() }.each { app ->
  def main = srcOf(app)
  def out = new File(project.build.directory, 'android/' + app.artifactId)
  def leftOutFile = app.basedir.toPath().resolve(session.userProperties['android.leftOut'] ?: app.properties['android.leftOut'] ?: 'left-out.txt').toFile().canonicalFile
  def leftOut = leftOutFile.exists() ? leftOutFile.readLines()*.trim().findAll { it && !it.startsWith('#') }
                                                 .collect { it.split(/\s+/)[0].replaceAll(/\/$/, '') } : []
  def root = main.parentFile.parentFile
  def srcOut = new File(out, 'src'); srcOut.deleteDir(); srcOut.mkdirs()
  // the stand-ins of outside code (stubs/<area>/<package path>/..., beside the stand-ins' data in stubs/data) join them
  def stubs = new File(root, 'stubs')
  def trees = [new File(main, 'java')] + (stubs.exists() ? stubs.listFiles().findAll { it.directory && it.name != 'data' } : [])
  def link = { tree, dest -> if (tree.exists()) tree.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = root.toPath().relativize(f.toPath()).toString()
    if (!(f.name ==~ /.*\.(kt|java)/) || leftOut.any { rel == it || rel.startsWith(it + '/') }) return
    def to = new File(dest, tree.toPath().relativize(f.toPath()).toString())
    to.parentFile.mkdirs()
    java.nio.file.Files.createSymbolicLink(to.toPath(), f.toPath())
  } }
  trees.each { link(it, srcOut) }
  // the tests likewise (src/test/java, less the left-out list's src/test/java/... lines)
  def testOut = new File(out, 'test'); testOut.deleteDir(); testOut.mkdirs()
  link(new File(main.parentFile, 'test/java'), testOut)

  // a managed version applies whatever the type, jar or aar (a BOM manages type jar only)
  def managed = app.dependencyManagement?.dependencies ?: []
  managed.findAll { it.type in ['jar', 'aar'] }.collect { d -> def c = d.clone(); c.type = d.type == 'jar' ? 'aar' : 'jar'; c }
         .findAll { c -> !managed.any { it.managementKey == c.managementKey } }.each { managed << it }

  def resolve = { resolver.resolve(new DefaultDependencyResolutionRequest(app, rs)) }
  def result
  try {
    result = resolve()
  } catch (DependencyResolutionException e) {
    if (!e.result?.unresolvedDependencies) throw e   // e.g. a version conflict: nothing to do here
    e.result.unresolvedDependencies*.artifact.each { a ->
      def req = new ArtifactRequest(new DefaultArtifact(a.groupId, a.artifactId, a.classifier, 'aar', a.version),
                                    app.remoteProjectRepositories, null)
      def aarFile = system.resolveArtifact(rs, req).artifact.file   // fails here if it is no AAR either
      def jar = new File(rs.localRepository.basedir, rs.localRepositoryManager.getPathForLocalArtifact(a))
      def tmp = File.createTempFile('classes', '.tmp', jar.parentFile)
      new ZipFile(aarFile).withCloseable { z ->               // classes.jar + libs/*.jar, merged
        def seen = [] as Set
        new ZipOutputStream(tmp.newOutputStream()).withCloseable { zout ->
          z.entries().findAll { it.name == 'classes.jar' || it.name ==~ /libs\/[^\/]+\.jar/ }.each { inner ->
            def zin = new ZipInputStream(z.getInputStream(inner))
            for (def entry = zin.nextEntry; entry != null; entry = zin.nextEntry)
              if (seen.add(entry.name)) { zout.putNextEntry(new ZipEntry(entry.name)); zout << zin; zout.closeEntry() }
          }
          if (!seen) { zout.putNextEntry(new ZipEntry('META-INF/')); zout.closeEntry() }  // an AAR without classes
        }
      }
      tmp.renameTo(jar)
    }
    result = resolve()
  }

  // each AAR's manifest (for its package name) and res/, the latter edited for aapt v1: AARs are made
  // with aapt2, which writes <id name=".."/>, and android:lStar (API 31) is not in framework-res.apk (API 29)
  def libs = []
  result.dependencies*.artifact.each { a ->
    def aarFile = new File(a.file.path.replaceAll(/\.jar$/, '.aar'))
    if (!aarFile.exists()) return
    def dir = new File(out, "aar/${a.groupId}_${a.artifactId}_${a.version}")
    if (!dir.exists()) new ZipFile(aarFile).withCloseable { z ->
      z.entries().findAll { !it.directory && (it.name == 'AndroidManifest.xml' || it.name.startsWith('res/')) }.each { e ->
        def f = new File(dir, e.name); f.parentFile.mkdirs()
        if (e.name.endsWith('.xml') && e.name.startsWith('res/'))
          f.text = z.getInputStream(e).getText('UTF-8').replace('<id name=', '<item type="id" name=')
                    .replace('<attr name="android:lStar"/>', '')
        else f.withOutputStream { it << z.getInputStream(e) }
      }
    }
    libs << [res: new File(dir, 'res'), pkg: new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()]
  }

  def manifest = new File(main, 'AndroidManifest.xml')
  def gen = new File(out, 'r'); gen.deleteDir(); gen.mkdirs()
  def apk = new File(out, 'resources.ap_')
  def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen.path, '-M', manifest.path,
             '-I', app.properties['aapt.framework'] ?: '/usr/share/android-framework-res/framework-res.apk',
             '-F', apk.path, '-S', new File(main, 'res').path]
  if (new File(main, 'assets').exists()) cmd += ['-A', new File(main, 'assets').path]
  libs.findAll { it.res.exists() }.each { cmd += ['-S', it.res.path] }
  if (libs) cmd += ['--extra-packages', libs*.pkg.unique().join(':')]
  log.info(cmd.join(' '))
  def p = cmd.execute(); def err = new StringBuilder(); p.waitForProcessOutput(System.out, err)
  if (p.exitValue() != 0) throw new RuntimeException('aapt failed:\n' + err)
  gen.eachFileRecurse(groovy.io.FileType.FILES) { f ->   // androidx.core reads the index of android:lStar
    f.text = f.text.replaceAll(/(public static final int ColorStateListItem_lStar = (\d+);)/,
                               '$1 public static final int ColorStateListItem_android_lStar = $2;')
  }
  app.addCompileSourceRoot(gen.path)

  def config = new File(out, 'test-config/com/android/tools/test_config.properties'); config.parentFile.mkdirs()
  def props = new Properties()
  props.android_merged_manifest = manifest.path
  props.android_resource_apk = apk.path
  props.android_custom_package = new groovy.xml.XmlSlurper().parse(manifest).@package.text()
  config.withOutputStream { props.store(it, null) }
  app.addTestResource(new Resource(directory: new File(out, 'test-config').path))
}
