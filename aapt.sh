# Unpacks the AARs; builds R and target/app.apk
set -e
cd target
mkdir -p aar gen
for a in dependency/*.aar; do
    d=aar/$(basename $a .aar)
    unzip -qo $a -d $d
    unzip -qo $d/classes.jar -d classes
    [ -d $d/res ] && res="$res -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F app.apk --extra-packages ${pkgs#:}
