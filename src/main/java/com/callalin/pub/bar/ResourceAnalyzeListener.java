/*
 * Finishes a resource check when the patch analysis completes. It fills the check's
 * DownloadInformation from the patch sizes, decides whether the groups are now Latest or still
 * need files, and records downloading groups. It then publishes the result through
 * NXPatcher.finishCheckResource, while progress events go straight to the check's handler.
 */
package com.callalin.pub.bar;

class ResourceAnalyzeListener implements PatchManifest.AnalyzeListener {
    /**
     * Task whose context, groups, status, information and handler this listener reads and updates.
     */
    final AnalyzeResourceTask owner;

    ResourceAnalyzeListener(AnalyzeResourceTask owner) {
        this.owner = owner;
    }

    @Override public void onProgress(int currentFileCount, int processedFileCount) {
        owner.handler.onCheckResourceProgress(currentFileCount, processedFileCount);
    }

    @Override public void onAnalyzed(long totalSize) {
        // Prev values go in before totals, so the session view excludes earlier bytes; with a zero
        // total size the counters stay unset.
        if (totalSize > 0) {
            owner.information.setPrevDownloadedByte(NXPatcher._patch.getDownloadedSize());
            owner.information.setPrevDownloadedFileCount(NXPatcher._patch.getDownloadedFileCount());
            owner.information.setDownloadedByte(NXPatcher._patch.getDownloadedSize());
            owner.information.setDownloadedFileCount(NXPatcher._patch.getDownloadedFileCount());
        }

        owner.information.setTotalByte(NXPatcher._patch.getTotalSize());
        owner.information.setTotalFileCount(NXPatcher._patch.getTotalCount());

        NXPatcher._oldAnalyzing = false;

        // If nothing is left to download
        if (NXPatcher._patch.getTotalSize() - NXPatcher._patch.getDownloadedSize() == 0) {
            PatchFileManager.clearTempFiles(owner.context);
            AppUtils.saveGroupPatchVersion(owner.context, NXPatcher._patch.getPatchVersion(), owner.groupNames);
            PatchFileManager.removeDownloadingGroups(owner.context, owner.groupNames);
            owner.status.setStatus(NXPatcher.Status.Patch.Latest);
        } else {
            // If not patch paused,
            if (owner.status.getStatus() != NXPatcher.Status.Patch.Paused) {
                // Check if there is patch file,
                if (!NXPatcher._patch.getDownloadTargetFiles().isEmpty()) {
                    // set status to UpdateNeeded.
                    owner.status.setStatus(NXPatcher.Status.Patch.UpdateNeeded);
                }
            }

            // Groups are saved to storage and to the in-memory set; startDownload later reloads
            // them from storage.
            PatchFileManager.addDownloadingGroups(owner.context, owner.groupNames);
            NXPatcher._downloadingGroupList.addAll(owner.groupNames); // Add Group to Downloading list

            NXPatcher.setDownloadFiles(NXPatcher._patch.getDownloadTargetFiles().keySet().toArray(new String[0]));
        }

        NXPatcher._patchStatus = owner.status;
        NXPatcher._downloadInformation = owner.information;

        // Publishes into the NXPatcher statics first, then finishes, which clears the in-progress
        // flag.
        NXPatcher.finishCheckResource(NXPatcher._patchStatus, NXPatcher._downloadInformation, null, owner.handler);
    }

}
