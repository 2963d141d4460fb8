// Runs at Maven's initialize phase (gmavenplus).
// 1. Maven puts no AAR on a class path: each AAR is unpacked under ${build.dir}/aars/<group>_<artifact>
//    and its artifact file is pointed at the classes.jar inside, so kotlinc, javac and surefire see it.
//    The unpacked res/ and AndroidManifest.xml are what tools/resources.py hands to aapt.
// 2. The build grows: the source files named in build.list (paths from the project root, one a line,
//    '#' comments) are copied to ${build.dir}/src; with -Dbuild.all=true every file of src/main/java
//    and stubs/src/main/java is; -Dbuild.list=FILE names another list (tools/grow-build-list).
def buildDir = new File(project.build.directory)
def aars = new File(buildDir, 'aars')
def ant = new groovy.ant.AntBuilder()
ant.project.buildListeners.each { it.messageOutputLevel = 0 }
def order = []
project.artifacts.each { a ->
    if (a.file == null || !(a.type == 'aar' || a.file.name.endsWith('.aar'))) return
    def dir = new File(aars, "${a.groupId}_${a.artifactId}")
    def jar = new File(dir, 'classes.jar')
    def stamp = new File(dir, '.version')
    if (!stamp.exists() || stamp.text != a.version) {
        ant.delete(dir: dir, quiet: true)
        ant.unzip(src: a.file, dest: dir)
        if (!jar.exists()) ant.jar(destfile: jar) { }
        stamp.text = a.version
    }
    a.file = jar
    // Maven's default handler for an unknown type such as aar keeps it off every class path.
    def handler = new org.apache.maven.artifact.handler.DefaultArtifactHandler(a.type)
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    order << dir.name
}
aars.mkdirs()
new File(aars, 'order.txt').text = order.join('\n') + '\n'

def base = project.basedir
def src = new File(buildDir, 'src')
ant.delete(dir: src, quiet: true)
src.mkdirs()
def all = (session.userProperties['build.all'] ?: project.properties['build.all'] ?: 'false').toBoolean()
def copyOne = { String rel ->
    def f = new File(base, rel)
    def inner = rel.replaceFirst('^(stubs/)?src/main/java/', '')
    def to = new File(src, inner)
    to.parentFile.mkdirs()
    to.bytes = f.bytes
}
if (all) {
    ['src/main/java', 'stubs/src/main/java'].each { root ->
        def r = new File(base, root)
        if (!r.exists()) return
        r.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (f.name.endsWith('.kt') || f.name.endsWith('.java')) copyOne(base.toPath().relativize(f.toPath()).toString())
        }
    }
} else {
    def list = new File(session.userProperties['build.list'] ?: 'build.list')
    (list.absolute ? list : new File(base, list.path)).eachLine { line ->
        def rel = line.trim()
        if (rel && !rel.startsWith('#')) copyOne(rel)
    }
}
