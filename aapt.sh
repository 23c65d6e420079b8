#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the aars (their classes into target/classes) and links
# their resources and the app's with Debian's aapt2 into target/app.ap_ and the R classes.
set -e
t=target; rm -rf $t/res $t/generated-sources/r; mkdir -p $t/res $t/classes $t/generated-sources/r
res=(); pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/res/$(basename $aar .aar); unzip -qo $aar -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] || continue
  aapt2 compile --dir $d/res -o $d.zip; res+=(-R $d.zip)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt2 compile --dir src/main/res -o $t/res/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay -o $t/app.ap_ --java $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  "${res[@]}" -R $t/res/app.zip
