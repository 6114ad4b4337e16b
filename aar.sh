# Unpacks each AAR given (classes into target/classes), then makes R and target/r.apk with aapt.
set -e
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes
res=
i=0
for a in "$@"; do
  i=$((i + 1))
  d=target/aar/$i
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  [ ! -d "$d/res" ] || res="$res -S $d/res"
done
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat:android.support.compat \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/r.apk
javac -nowarn -d target/classes $(find target/gen -name '*.java')
