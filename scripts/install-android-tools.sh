#!/usr/bin/env bash
# Installs Debian's aapt (Android 10) and the API 29 framework-res.apk it links against.
set -euo pipefail
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
[ -x /usr/bin/unzip ] || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends "${need[@]}"
fi
aapt version
ls -l /usr/share/android-framework-res/framework-res.apk
